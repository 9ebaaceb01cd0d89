/*
 * Wraps Toast: messages and warnings show for LENGTH_SHORT, errors for LENGTH_LONG; each int
 * overload resolves its string resource and passes it on to the String overload.
 */
package com.miretor.wingdriver.utility;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the driver: plain ones, warnings about the input, and errors, shown longer.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showMessage(Context context, int message) {
        showMessage(context, context.getString(message));
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A warning looks exactly like a plain message; only errors differ, by their longer duration.
     */
    public static void showWarning(Context context, int message) {
        showMessage(context, message);
    }

    public static void showError(Context context, int message) {
        showError(context, context.getString(message));
    }

    public static void showError(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
