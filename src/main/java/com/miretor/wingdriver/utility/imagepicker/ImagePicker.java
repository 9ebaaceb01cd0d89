/*
 * Picks the file URI by Android version, stores it with the request code as the pending capture,
 * reports it, and starts the camera with EXTRA_OUTPUT pointing at it. onActivityResult acts only
 * on a matching result while a capture is pending, then clears it.
 */
package com.miretor.wingdriver.utility.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.miretor.wingdriver.utility.PermissionUtils;

import java.util.Date;

/**
 * Takes a picture with the device's camera for a screen, into a file in the app's cache:
 * openCamera starts the camera with the caller's request code, the screen passes that result to
 * onActivityResult, and the callback gets the picture's URI. The pending URI survives a restart
 * of the screen through onSaveInstanceState / onRestoreInstanceState.
 */
public class ImagePicker {

    private static final String STATE_URI = "image_picker_uri";
    private static final String STATE_REQUEST = "image_picker_request";

    private final Activity activity;
    private final ImagePickerCallback callback;
    /**
     * Non-null only while a capture is pending, from openCamera until its result.
     */
    private Uri photoUri;
    private int requestCode;

    public ImagePicker(Activity activity, ImagePickerCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void openCamera(int requestCode) {
        try {
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? PermissionUtils.createImageUri(activity) : PermissionUtils.createImageFileUri();
            // A null URI means no cache file could be made; throwing sends it to onError below
            // before any state is stored.
            if (uri == null) throw new IllegalStateException("No file for the picture");
            photoUri = uri;
            this.requestCode = requestCode;
            callback.onPhotoUriCreated(uri);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            callback.onPickStarted();
            activity.startActivityForResult(intent, requestCode);
        } catch (RuntimeException e) {
            // Any runtime failure ends here, such as no camera app for the intent; if
            // startActivityForResult throws, onPickStarted has already been called.
            callback.onError(e);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The data Intent is not read: with EXTRA_OUTPUT, the picture sits in the file behind
        // photoUri.
        if (photoUri == null || requestCode != this.requestCode) return;
        callback.onPickFinished();
        if (resultCode == Activity.RESULT_OK) {
            callback.onImagePicked(new Date(), photoUri, requestCode, this.requestCode);
        } else {
            callback.onCanceled();
        }
        // Cleared so a repeated result for the same request is ignored.
        photoUri = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        if (outState != null && photoUri != null) {
            outState.putParcelable(STATE_URI, photoUri);
            outState.putInt(STATE_REQUEST, requestCode);
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_URI)) {
            photoUri = savedInstanceState.getParcelable(STATE_URI);
            requestCode = savedInstanceState.getInt(STATE_REQUEST);
        }
    }
}
