package com.miretor.wingdriver.data;

import com.google.gson.annotations.SerializedName;

/**
 * An order proper or a job that groups orders; the value is the wire string.
 */
public enum OrderType {

    @SerializedName("order") ORDER("order"),
    @SerializedName("job") JOB("job");

    String value;

    OrderType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
