package com.miretor.wingdriver.db.model;

import com.google.gson.annotations.SerializedName;

/**
 * One status reason message of the reason list reply: the order status it sets and its name.
 */
public class ReasonMessageItem {

    @SerializedName("status")
    private String status;
    @SerializedName("name")
    private String name;

    public String getStatus() {
        return status;
    }

    public String getName() {
        return name;
    }
}
