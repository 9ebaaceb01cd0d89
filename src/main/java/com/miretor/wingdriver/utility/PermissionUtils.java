package com.miretor.wingdriver.utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

/**
 * Permission checks and small helpers the screens share.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * The marketplace this app serves.
     */
    public static Long getMarketplaceId() {
        return Constants.MARKETPLACE_ID;
    }

    /**
     * Whether the app holds the camera and storage permissions it works with.
     */
    public static boolean hasPermissions(Context context) {
        for (String permission : new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
