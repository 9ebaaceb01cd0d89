/*
 * Gson maps the wire strings bullet, same_day and in_5_days to these constants, and each constant
 * keeps a string resource id for its label.
 */
package com.miretor.wingdriver.data;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.thabit.driver.R;

/**
 * The delivery speed of an order's package.
 */
public enum CourierType {

    @SerializedName("bullet") BULLET(R.string.courier_bullet),
    @SerializedName("same_day") SAME_DAY(R.string.courier_same_day),
    @SerializedName("in_5_days") IN_5_DAYS(R.string.courier_in_5_days);

    int textRes;

    CourierType(int textRes) {
        this.textRes = textRes;
    }

    /**
     * Looks the label up on every call, so it follows the locale of the given context.
     */
    public String getText(Context context) {
        return context.getString(textRes);
    }
}
