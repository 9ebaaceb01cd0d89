/*
 * Stand-in for the Gligar image picker library (com.opensooq.supernova:gligar), which no registry
 * serves. Only the members the app calls. It hands the work to the system: its ImagePickerActivity
 * opens the system's image picker (several images at once) or the camera, copies the chosen images
 * into the app's cache and returns their file paths under IMAGES_RESULT, as the library does.
 */
package com.opensooq.supernova.gligar;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.opensooq.supernova.gligar.ui.ImagePickerActivity;

public class GligarPicker {

    /**
     * The result extra: a String[] of the picked images' file paths.
     */
    public static final String IMAGES_RESULT = "images";

    private int requestCode;
    private int limit = 10;
    private boolean cameraDirect;
    private Fragment fragment;

    public GligarPicker requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public GligarPicker withFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    /**
     * The most images the driver may pick.
     */
    public GligarPicker limit(int limit) {
        this.limit = limit;
        return this;
    }

    /**
     * Opens the camera at once instead of the picker.
     */
    public GligarPicker cameraDirect(boolean cameraDirect) {
        this.cameraDirect = cameraDirect;
        return this;
    }

    /**
     * Starts the picker; the result comes to the fragment's onActivityResult under the request
     * code.
     */
    public Intent show() {
        Intent intent = new Intent(fragment.requireContext(), ImagePickerActivity.class)
                .putExtra(ImagePickerActivity.EXTRA_LIMIT, limit)
                .putExtra(ImagePickerActivity.EXTRA_CAMERA_DIRECT, cameraDirect);
        fragment.startActivityForResult(intent, requestCode);
        return intent;
    }
}
