package com.miretor.wingdriver.utility;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

/**
 * Plain dialogs of the app's theme.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * An empty alert dialog of the screen, for the caller to fill and show.
     */
    public static AlertDialog createAlertDialog(Activity activity) {
        return new AlertDialog.Builder(activity).create();
    }
}
