package com.miretor.wingdriver.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miretor.wingdriver.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Pictures made ready for upload.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    /**
     * A JPEG copy of the image scaled down to fit maxWidth x maxHeight (kept as it is when it
     * already fits), in the app's cache. The file itself when it is no readable image.
     */
    public static File resize(File file, int maxWidth, int maxHeight) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return file;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                || bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) return file;
        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        File dir = new File(App.getAppContext().getCacheDir(), "images");
        dir.mkdirs();
        File out = new File(dir, "upload_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            return out;
        } catch (IOException e) {
            return file;
        }
    }
}
