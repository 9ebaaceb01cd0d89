package com.miretor.wingdriver.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.Driver;
import com.miretor.wingdriver.data.MarketplaceSettings;
import com.miretor.wingdriver.network.gson.GsonHolder;

import java.util.Locale;

/**
 * The app's stored settings and session, kept in SharedPreferences. Objects (the driver, the
 * marketplace settings) are stored as JSON.
 */
public final class AppPreferences {

    private static final String AUTH_TOKEN = "auth_token";
    private static final String SERVER_MODE = "server_mode";
    private static final String DRIVER = "driver";
    private static final String SETTINGS = "marketplace_settings";
    private static final String MARKETPLACE_ID = "marketplace_id";
    private static final String MARKETPLACE_IDS = "marketplace_ids";
    private static final String COUNTRY_DESCRIPTION = "country_description";
    private static final String PROFILE_PHOTO_URL = "profile_photo_url";
    private static final String DEVICE_REGISTERED = "device_registered";
    private static final String LOGGED_IN = "logged_in";
    private static final String LANGUAGE_KEY = "language_key";
    private static final String LAST_LAT = "last_lat";
    private static final String LAST_LNG = "last_lng";
    private static final String DUTY_STATUS = "duty_status";
    private static final String SMS_STATUS = "sms_status";
    private static final String POS_TERMINAL_TYPE = "pos_terminal_type";
    private static final String SCANNER_TYPE = "scanner_type";
    private static final String OFFLINE_MODE = "offline_mode";

    private static final String COUNTRY_CODE = "country_code";
    private static final String VEHICLE_STEP_COMPLETED = "vehicle_step_completed";
    private static final String REGISTRATION_SUBMITTED = "registration_submitted";

    private AppPreferences() {
    }

    /**
     * The two-letter code of the driver's country, by default the device's.
     */
    public static String getCountryCode() {
        return prefs().getString(COUNTRY_CODE, Locale.getDefault().getCountry());
    }

    public static void setVehicleStepCompleted(boolean completed) {
        prefs().edit().putBoolean(VEHICLE_STEP_COMPLETED, completed).apply();
    }

    public static void setRegistrationSubmitted(boolean submitted) {
        prefs().edit().putBoolean(REGISTRATION_SUBMITTED, submitted).apply();
    }

    private static SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences("driver_preferences", Context.MODE_PRIVATE);
    }

    public static String getAuthToken() {
        return prefs().getString(AUTH_TOKEN, null);
    }

    public static void setAuthToken(String token) {
        prefs().edit().putString(AUTH_TOKEN, token).apply();
    }

    /**
     * 1 live, 2 QA, 3 staging; live until switched.
     */
    public static Integer getServerMode() {
        return prefs().getInt(SERVER_MODE, 1);
    }

    public static void setServerMode(int mode) {
        prefs().edit().putInt(SERVER_MODE, mode).apply();
    }

    public static Driver getDriver() {
        return GsonHolder.gson.fromJson(prefs().getString(DRIVER, null), Driver.class);
    }

    /**
     * A null driver clears the stored one.
     */
    public static void saveDriver(Driver driver) {
        prefs().edit().putString(DRIVER, driver == null ? null : GsonHolder.gson.toJson(driver)).apply();
    }

    public static MarketplaceSettings getSettings() {
        return GsonHolder.gson.fromJson(prefs().getString(SETTINGS, null), MarketplaceSettings.class);
    }

    public static void setSettings(MarketplaceSettings settings) {
        prefs().edit().putString(SETTINGS, settings == null ? null : GsonHolder.gson.toJson(settings)).apply();
    }

    public static Long getMarketplaceId() {
        return prefs().contains(MARKETPLACE_ID) ? prefs().getLong(MARKETPLACE_ID, 0) : null;
    }

    public static void setMarketplaceId(Long id) {
        prefs().edit().putLong(MARKETPLACE_ID, id).apply();
    }

    public static void setMarketplaceIds(String ids) {
        prefs().edit().putString(MARKETPLACE_IDS, ids).apply();
    }

    public static void setCountryDescription(String description) {
        prefs().edit().putString(COUNTRY_DESCRIPTION, description).apply();
    }

    public static void setProfilePhotoUrl(String url) {
        prefs().edit().putString(PROFILE_PHOTO_URL, url).apply();
    }

    public static void setDeviceRegistered(boolean registered) {
        prefs().edit().putBoolean(DEVICE_REGISTERED, registered).apply();
    }

    public static void setLoggedIn(boolean loggedIn) {
        prefs().edit().putBoolean(LOGGED_IN, loggedIn).apply();
    }

    /**
     * The card terminal the driver takes card payments with; the mPOS terminal unless another
     * type is stored.
     */
    public static PosTerminalType getPosTerminalType() {
        String type = prefs().getString(POS_TERMINAL_TYPE, null);
        return type == null ? PosTerminalType.MPOS_INTERSOFT : PosTerminalType.valueOf(type);
    }

    /**
     * The driver's duty status as the server holds it (DutyStatuses values), null until one is set.
     */
    public static String getDutyStatus() {
        return prefs().getString(DUTY_STATUS, null);
    }

    public static void setDutyStatus(String status) {
        prefs().edit().putString(DUTY_STATUS, status).apply();
    }

    /**
     * Whether the driver asked for SMS notifications, as last sent to the server.
     */
    public static boolean getSmsStatus() {
        return prefs().getBoolean(SMS_STATUS, false);
    }

    public static void setSmsStatus(boolean enabled) {
        prefs().edit().putBoolean(SMS_STATUS, enabled).apply();
    }

    public static void setLanguageKey(String key) {
        prefs().edit().putString(LANGUAGE_KEY, key).apply();
    }

    /**
     * The scanner the driver scans with on a device with a built-in scanner: "Barcode scanner",
     * "Camera", or "not_selected_yet" until chosen.
     */
    public static String getScannerType() {
        return prefs().getString(SCANNER_TYPE, "not_selected_yet");
    }

    public static void setScannerType(String type) {
        prefs().edit().putString(SCANNER_TYPE, type).apply();
    }

    /**
     * Whether the driver works offline (changes kept on the device for the sync), off unless set.
     */
    public static boolean isOfflineMode() {
        return prefs().getBoolean(OFFLINE_MODE, false);
    }

    /**
     * The app's language, by default the device's.
     */
    public static String getLanguageKey() {
        return prefs().getString(LANGUAGE_KEY, Locale.getDefault().getLanguage());
    }

    /**
     * The last known position of the driver, or null when none is stored.
     */
    public static Location getLastLocation() {
        if (!prefs().contains(LAST_LAT)) return null;
        Location location = new Location("stored");
        location.setLatitude(Double.longBitsToDouble(prefs().getLong(LAST_LAT, 0)));
        location.setLongitude(Double.longBitsToDouble(prefs().getLong(LAST_LNG, 0)));
        return location;
    }
}
