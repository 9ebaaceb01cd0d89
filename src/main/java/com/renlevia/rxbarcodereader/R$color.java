/*
 * Lists colour resource identifiers as compile-time int constants, one per name, with no other
 * state or behaviour.
 */
package com.renlevia.rxbarcodereader;

public final class R$color {
    /**
     * From here the values rise by exactly one per entry, in alphabetical name order, ending at
     * 2131099754 for the tint entry.
     */
    public static final int common_google_signin_btn_text_dark = 2131099744;
    public static final int common_google_signin_btn_text_dark_default = 2131099745;
    public static final int common_google_signin_btn_text_dark_disabled = 2131099746;
    public static final int common_google_signin_btn_text_dark_focused = 2131099747;
    public static final int common_google_signin_btn_text_dark_pressed = 2131099748;
    public static final int common_google_signin_btn_text_light = 2131099749;
    public static final int common_google_signin_btn_text_light_default = 2131099750;
    public static final int common_google_signin_btn_text_light_disabled = 2131099751;
    public static final int common_google_signin_btn_text_light_focused = 2131099752;
    public static final int common_google_signin_btn_text_light_pressed = 2131099753;
    public static final int common_google_signin_btn_tint = 2131099754;

    /**
     * The private constructor prevents instances; the class exists only to carry its static
     * constants.
     */
    private R$color() {
    }
}
