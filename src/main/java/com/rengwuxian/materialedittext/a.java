package com.rengwuxian.materialedittext;

import android.graphics.Color;

public class a {

    // True when the weighted (perceived) brightness of the color is above 130.
    public static boolean a(int color) {
        // The weights sum to 1, so a gray of level g scores g: gray 130 is false and 131 is true.
        return Math.sqrt(
                Color.red(color) * Color.red(color) * .241 +
                        Color.green(color) * Color.green(color) * .691 +
                        Color.blue(color) * Color.blue(color) * .068
        ) > 130;
    }
}
