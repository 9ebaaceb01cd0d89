package com.miretor.wingdriver.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.miretor.wingdriver.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

/**
 * Files of the pictures the driver takes or picks, kept in the app's cache (images/).
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * The bitmap written as a JPEG file, or null when it can't be written.
     */
    public static File saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) return null;
        try {
            File file = newCacheFile(context, ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A file path for the picture of a file: or content: URI: the file itself when the provider
     * names one that can be read, else a copy in the cache; null when the content can't be read.
     */
    public static String getPath(Uri uri) throws URISyntaxException {
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            throw new URISyntaxException(uri.toString(), "Neither a file nor a content URI");
        }
        Context context = App.getAppContext();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) return path;
            }
        } catch (RuntimeException ignored) {
            // the provider has no file path column
        }
        try {
            return copyToCache(uri, context).getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The content of the URI copied into a new file in the cache.
     */
    public static File copyToCache(Uri uri, Context context) throws IOException {
        File file = newCacheFile(context, ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("Can't read " + uri);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    private static File newCacheFile(Context context, String suffix) throws IOException {
        File dir = new File(context.getCacheDir(), "images");
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Can't create " + dir);
        return File.createTempFile("IMG_" + System.currentTimeMillis(), suffix, dir);
    }
}
