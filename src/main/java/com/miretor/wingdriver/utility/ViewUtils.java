/*
 * Turns booleans into View states: setGone uses GONE, which gives up the layout space, and
 * setInvisible uses INVISIBLE, which keeps it.
 */
package com.miretor.wingdriver.utility;

import android.view.View;

/**
 * Shows, hides and enables views; a null view is left alone.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    public static void setGone(View view, boolean gone) {
        if (view != null) view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public static void setInvisible(View view, boolean invisible) {
        if (view != null) view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    public static void setVisible(View view, boolean visible) {
        // Goes through setGone, so a hidden view becomes GONE, not INVISIBLE.
        setGone(view, !visible);
    }

    public static void setEnabled(View view, boolean enabled) {
        if (view != null) view.setEnabled(enabled);
    }
}
