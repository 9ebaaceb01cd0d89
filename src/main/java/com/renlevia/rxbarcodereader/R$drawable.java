/*
 * Lists drawable resource identifiers as compile-time int constants, one per name, with no state
 * or behaviour beyond the values themselves.
 */
package com.renlevia.rxbarcodereader;

public final class R$drawable {
    /**
     * These entries rise by one each, in alphabetical name order, from 2131230881 to 2131230899,
     * so a name's position in this run gives its offset from the first value.
     */
    public static final int common_full_open_on_phone = 2131230881;
    public static final int common_google_signin_btn_icon_dark = 2131230882;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230883;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230884;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230885;
    public static final int common_google_signin_btn_icon_disabled = 2131230886;
    public static final int common_google_signin_btn_icon_light = 2131230887;
    public static final int common_google_signin_btn_icon_light_focused = 2131230888;
    public static final int common_google_signin_btn_icon_light_normal = 2131230889;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230890;
    public static final int common_google_signin_btn_text_dark = 2131230891;
    public static final int common_google_signin_btn_text_dark_focused = 2131230892;
    public static final int common_google_signin_btn_text_dark_normal = 2131230893;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230894;
    public static final int common_google_signin_btn_text_disabled = 2131230895;
    public static final int common_google_signin_btn_text_light = 2131230896;
    public static final int common_google_signin_btn_text_light_focused = 2131230897;
    public static final int common_google_signin_btn_text_light_normal = 2131230898;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230899;
    /**
     * The two googleg entries jump from 2131230899 to 2131230930, so the values are not contiguous
     * across the whole class and cannot be computed by counting.
     */
    public static final int googleg_disabled_color_18 = 2131230930;
    public static final int googleg_standard_color_18 = 2131230931;

    /**
     * The private constructor prevents instances; callers reference the constants statically.
     */
    private R$drawable() {
    }
}
