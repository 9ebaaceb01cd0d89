/*
 * The flags are boxed Booleans that start FALSE, and both ways of building an instance keep that.
 * The JSON constructor passes false as the fallback, and Gson runs the no-arg constructor and so
 * keeps the initial FALSE for any key the stored form lacks. currency and mapProvider start null
 * and stay null when absent.
 */
package com.miretor.wingdriver.data;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * The marketplace's driver app settings and its active map provider. Built from the two server
 * replies, and stored by AppPreferences in its Gson form. A flag missing from the reply is false.
 */
public class MarketplaceSettings {

    /**
     * The serialized names match the server's setting keys, so the stored Gson form uses the same
     * names as the reply.
     */
    @SerializedName("enable_multiple_images")
    private Boolean enableMultipleImages = Boolean.FALSE;
    @SerializedName("multibox_enable")
    private Boolean multiboxEnable = Boolean.FALSE;
    @SerializedName("order_transfer")
    private Boolean orderTransfer = Boolean.FALSE;
    @SerializedName("driver_routing_menu_visibility")
    private Boolean driverRoutingMenuVisibility = Boolean.FALSE;
    @SerializedName("new_orders_menu_visibility")
    private Boolean newOrdersMenuVisibility = Boolean.FALSE;
    @SerializedName("settings_actual_recipient_name_is_enabled")
    private Boolean settingsActualRecipientNameIsEnabled = Boolean.FALSE;
    @SerializedName("settings_actual_recipient_name_is_required")
    private Boolean settingsActualRecipientNameIsRequired = Boolean.FALSE;
    @SerializedName("currency")
    private String currency;
    @SerializedName("map_provider")
    private String mapProvider;

    /**
     * For Gson.
     */
    MarketplaceSettings() {
    }

    /**
     * settings must not be null, since every read calls it directly; mapProvider may be null.
     * optBoolean accepts a JSON boolean or the text true or false in any case, so "TRUE" gives
     * true, while 1 or "yes" gives false.
     */
    public MarketplaceSettings(JSONObject settings, JSONObject mapProvider) {
        enableMultipleImages = settings.optBoolean("enable_multiple_images", false);
        multiboxEnable = settings.optBoolean("multibox_enable", false);
        orderTransfer = settings.optBoolean("order_transfer", false);
        driverRoutingMenuVisibility = settings.optBoolean("driver_routing_menu_visibility", false);
        newOrdersMenuVisibility = settings.optBoolean("new_orders_menu_visibility", false);
        settingsActualRecipientNameIsEnabled = settings.optBoolean("settings_actual_recipient_name_is_enabled", false);
        settingsActualRecipientNameIsRequired = settings.optBoolean("settings_actual_recipient_name_is_required", false);
        // A missing or JSON null currency leaves the field null rather than an empty string.
        if (!settings.isNull("currency")) currency = settings.optString("currency");
        // A null mapProvider object, or one without a provider key, leaves the provider null.
        if (mapProvider != null && !mapProvider.isNull("provider")) this.mapProvider = mapProvider.optString("provider");
    }

    /**
     * After the JSON constructor each flag getter returns TRUE or FALSE, never null.
     */
    public Boolean getEnableMultipleImages() {
        return enableMultipleImages;
    }

    public Boolean getMultiboxEnable() {
        return multiboxEnable;
    }

    public Boolean getOrderTransfer() {
        return orderTransfer;
    }

    public Boolean getDriverRoutingMenuVisibility() {
        return driverRoutingMenuVisibility;
    }

    public Boolean getNewOrdersMenuVisibility() {
        return newOrdersMenuVisibility;
    }

    public Boolean getSettingsActualRecipientNameIsEnabled() {
        return settingsActualRecipientNameIsEnabled;
    }

    public Boolean getSettingsActualRecipientNameIsRequired() {
        return settingsActualRecipientNameIsRequired;
    }

    public String getCurrency() {
        return currency;
    }
}
