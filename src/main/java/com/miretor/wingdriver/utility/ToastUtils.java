package com.miretor.wingdriver.utility;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages to the driver.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showMessage(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showText(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * An error message, shown longer.
     */
    public static void e(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
