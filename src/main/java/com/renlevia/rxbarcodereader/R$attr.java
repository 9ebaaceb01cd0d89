/*
 * Lists attribute resource identifiers as compile-time int constants; the arrays in R$styleable
 * repeat these exact values, so both must stay in step.
 */
package com.renlevia.rxbarcodereader;

public final class R$attr {
    public static final int buttonSize = 2130968727;
    public static final int circleCrop = 2130968780;
    public static final int colorScheme = 2130968824;
    public static final int imageAspectRatio = 2130969063;
    public static final int imageAspectRatioAdjust = 2130969064;
    public static final int scopeUris = 2130969453;

    private R$attr() {
    }
}
