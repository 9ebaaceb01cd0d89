package com.miretor.wingdriver.data;

import com.google.gson.annotations.SerializedName;

/**
 * The kind of a charge on an order; the value is the wire string.
 */
public enum ChargeType {

    @SerializedName("service") SERVICE("service"),
    @SerializedName("cod") COD("cod"),
    @SerializedName("total") TOTAL("total");

    String value;

    ChargeType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
