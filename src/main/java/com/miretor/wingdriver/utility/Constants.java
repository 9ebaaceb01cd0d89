package com.miretor.wingdriver.utility;

/**
 * Fixed values of this build of the app.
 */
public final class Constants {

    /**
     * The marketplace this app serves; a driver of another marketplace is refused.
     */
    public static final Long MARKETPLACE_ID = 1L;

    private Constants() {
    }
}
