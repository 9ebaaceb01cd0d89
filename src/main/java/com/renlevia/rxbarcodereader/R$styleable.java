/*
 * Pairs each int array of attribute identifiers with index constants that give each attribute's
 * position within that array.
 */
package com.renlevia.rxbarcodereader;

public final class R$styleable {
    /**
     * Each index constant is a position in the array of the same prefix, e.g. circleCrop = 0
     * selects LoadingImageView[0], which is 2130968780, equal to R$attr.circleCrop.
     */
    public static final int LoadingImageView_circleCrop = 0;
    public static final int LoadingImageView_imageAspectRatio = 1;
    public static final int LoadingImageView_imageAspectRatioAdjust = 2;
    public static final int SignInButton_buttonSize = 0;
    public static final int SignInButton_colorScheme = 1;
    public static final int SignInButton_scopeUris = 2;
    /**
     * The array order must match the index constants, e.g. SignInButton[2] is 2130969453, equal to
     * R$attr.scopeUris.
     */
    public static final int[] LoadingImageView = {2130968780, 2130969063, 2130969064};
    public static final int[] SignInButton = {2130968727, 2130968824, 2130969453};

    private R$styleable() {
    }
}
