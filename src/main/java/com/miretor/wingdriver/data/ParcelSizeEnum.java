/*
 * Parcel size categories exchanged as lowercase strings: Gson maps each constant through its
 * @SerializedName, get() turns a plain string back into a constant, and getName() gives the label
 * from string resources. Any unmatched input resolves to NO_SIZE.
 */
package com.miretor.wingdriver.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.thabit.driver.R;

public enum ParcelSizeEnum {

    @SerializedName(value = "no_size") NO_SIZE("no_size"),
    @SerializedName(value = "small") SMALL("small"),
    @SerializedName(value = "medium") MEDIUM("medium"),
    @SerializedName(value = "large") LARGE("large"),
    @SerializedName(value = "extra_large") EXTRA_LARGE("extra_large");

    String value;

    ParcelSizeEnum(String value) {
        this.value = value;
    }

    /**
     * Null or empty input and any string without an exact, case-sensitive match return NO_SIZE;
     * for example "Small" gives NO_SIZE while "small" gives SMALL.
     */
    public static ParcelSizeEnum get(String value) {
        if (TextUtils.isEmpty(value))
            return NO_SIZE;

        for (ParcelSizeEnum type : values()) {
            if (value.equals(type.getValue())) {
                return type;
            }
        }

        return NO_SIZE;
    }

    public String getName(Context context) {
        switch (this) {
            case SMALL:
                return context.getString(R.string.parcel_size_small);
            case MEDIUM:
                return context.getString(R.string.parcel_size_medium);
            case LARGE:
                return context.getString(R.string.parcel_size_large);
            case EXTRA_LARGE:
                return context.getString(R.string.parcel_size_xlarge);

            case NO_SIZE:
            default:
                return context.getString(R.string.parcel_size_no_size);
        }
    }

    public String getValue() {
        return value;
    }

}
