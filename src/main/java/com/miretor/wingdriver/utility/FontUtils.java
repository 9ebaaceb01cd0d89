/*
 * Sets the typeface loaded from the given asset path on each passed view that is a TextView,
 * skipping the others.
 */
package com.miretor.wingdriver.utility;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

/**
 * Sets a font from the app's assets on text views.
 */
public final class FontUtils {

    private FontUtils() {
    }

    public static void applyFont(String assetPath, View... views) {
        for (View view : views) {
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                // The typeface is loaded anew for every view.
                text.setTypeface(Typeface.createFromAsset(text.getContext().getAssets(), assetPath));
            }
        }
    }
}
