package com.miretor.wingdriver.data;

import com.google.gson.annotations.SerializedName;

/**
 * The actual delivery option of a delivered order; getJsonValue() is the wire string.
 */
public enum DeliveredEnum {

    @SerializedName("delivered") DELIVERED("delivered");

    String jsonValue;

    DeliveredEnum(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    public String getJsonValue() {
        return jsonValue;
    }
}
