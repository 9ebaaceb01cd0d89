package com.miretor.wingdriver.db.model;

import com.google.gson.annotations.SerializedName;

/**
 * The customer who booked an order; description holds the customer's phone.
 */
public class Customer {

    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
