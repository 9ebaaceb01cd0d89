/*
 * Gson-mapped pickup or drop place of an order, read from OrderItem's pickup_location or
 * drop_location and picked by OrderItem.getLocation.
 */
package com.miretor.wingdriver.db.model;

import com.google.gson.annotations.SerializedName;

/**
 * The pickup or drop place of an order, with its contact.
 */
public class Location {

    @SerializedName("contact_name")
    private String contactName;
    @SerializedName("valid_phone")
    private String validPhone;
    @SerializedName("address")
    private String address;
    @SerializedName("details")
    private String details;
    /**
     * Primitive doubles, so a coordinate missing from the JSON reads as 0.0 rather than null.
     */
    @SerializedName("lat")
    private double lat;
    @SerializedName("lon")
    private double lon;

    public String getContactName() {
        return contactName;
    }

    public String getValidPhone() {
        return validPhone;
    }

    public String getAddress() {
        return address;
    }

    public String getDetails() {
        return details;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
