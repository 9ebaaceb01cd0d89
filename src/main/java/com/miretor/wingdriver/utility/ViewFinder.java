package com.miretor.wingdriver.utility;

import android.app.Activity;
import android.view.View;

/**
 * Finds the views of a screen by id, typed as the caller needs them.
 */
public class ViewFinder {

    private final Activity activity;

    public ViewFinder(Activity activity) {
        this.activity = activity;
    }

    public <V extends View> V find(int id) {
        return activity.findViewById(id);
    }
}
