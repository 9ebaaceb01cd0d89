/*
 * Gson-mapped service package of an order, read from OrderItem's package field; it has getters
 * only, so its fields are set by Gson alone.
 */
package com.miretor.wingdriver.db.model;

import com.google.gson.annotations.SerializedName;
import com.miretor.wingdriver.data.CourierType;

/**
 * The service package of an order: its courier type, name, menu name and capacity.
 */
public class PackageItem {

    @SerializedName("courier_type")
    private CourierType courierType;
    @SerializedName("name")
    private String name;
    @SerializedName("menu_name")
    private String menuName;
    /**
     * Capacity stays a string as sent, so no number parsing happens here.
     */
    @SerializedName("capacity")
    private String capacity;

    public CourierType getCourierType() {
        return courierType;
    }

    public String getName() {
        return name;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getCapacity() {
        return capacity;
    }
}
