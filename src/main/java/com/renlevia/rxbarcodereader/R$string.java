/*
 * Lists string resource identifiers as compile-time int constants, one per name, with no state or
 * behaviour beyond the values.
 */
package com.renlevia.rxbarcodereader;

public final class R$string {
    /**
     * The values rise by one per entry in alphabetical name order, from 2131886247 up to
     * 2131886264.
     */
    public static final int common_google_play_services_enable_button = 2131886247;
    public static final int common_google_play_services_enable_text = 2131886248;
    public static final int common_google_play_services_enable_title = 2131886249;
    public static final int common_google_play_services_install_button = 2131886250;
    public static final int common_google_play_services_install_text = 2131886251;
    public static final int common_google_play_services_install_title = 2131886252;
    /**
     * 2131886253 is skipped before this entry, so this value is not the previous one plus one.
     */
    public static final int common_google_play_services_notification_ticker = 2131886254;
    public static final int common_google_play_services_unknown_issue = 2131886255;
    public static final int common_google_play_services_unsupported_text = 2131886256;
    public static final int common_google_play_services_update_button = 2131886257;
    public static final int common_google_play_services_update_text = 2131886258;
    public static final int common_google_play_services_update_title = 2131886259;
    public static final int common_google_play_services_updating_text = 2131886260;
    public static final int common_google_play_services_wear_update_text = 2131886261;
    public static final int common_open_on_phone = 2131886262;
    public static final int common_signin_button_text = 2131886263;
    public static final int common_signin_button_text_long = 2131886264;

    /**
     * The private constructor prevents instances; the class only carries static constants.
     */
    private R$string() {
    }
}
