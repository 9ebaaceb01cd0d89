package com.miretor.wingdriver.utility;

import android.os.Bundle;

/**
 * Arguments of the app's dialogs: a title, a message and the request code the dialog reports
 * back with.
 */
public final class BundleUtils {

    public static final String ARG_TITLE = "title";
    public static final String ARG_MESSAGE = "message";
    public static final String ARG_REQUEST_CODE = "requestCode";

    private BundleUtils() {
    }

    public static Bundle createArguments(String title, String message, int requestCode) {
        Bundle arguments = new Bundle();
        arguments.putString(ARG_TITLE, title);
        arguments.putString(ARG_MESSAGE, message);
        arguments.putInt(ARG_REQUEST_CODE, requestCode);
        return arguments;
    }
}
