package com.miretor.wingdriver.utility.imagepicker;

import android.net.Uri;

import java.util.Date;

/**
 * What ImagePicker reports while the camera takes a picture.
 */
public interface ImagePickerCallback {

    void onPickStarted();

    void onPickFinished();

    /**
     * The URI the camera writes the picture to.
     */
    void onPhotoUriCreated(Uri uri);

    /**
     * The picture taken for openCamera(requestCode): reqCode is the request the camera was
     * started with, captureType the code given to openCamera (the same number).
     */
    void onImagePicked(Date timeStamp, Uri imageUri, int reqCode, int captureType);

    void onError(Exception exception);

    /**
     * No storage to keep the picture in.
     */
    void onStorageNotMounted();

    void onCanceled();
}
