/*
 * Shows long snackbars on the activity's android.R.id.content view, so a screen needs no container
 * of its own; the int overloads resolve the string resource first, and showError looks the same as
 * showMessage.
 */
package com.miretor.wingdriver.utility;

import android.app.Activity;

import com.google.android.material.snackbar.Snackbar;

/**
 * Messages shown at the bottom of a screen.
 */
public final class SnackbarUtils {

    private SnackbarUtils() {
    }

    public static void showMessage(Activity activity, int message) {
        showMessage(activity, activity.getString(message));
    }

    public static void showMessage(Activity activity, String message) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    public static void showError(Activity activity, int message) {
        showMessage(activity, message);
    }
}
