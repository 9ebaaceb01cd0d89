package com.miretor.wingdriver.ui.batch.v2.driver;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The courier company of a driver. Serializable because DriverModel, an Intent extra, holds it.
 */
public class Supplier implements Serializable {

    String name = "";
    String phone = "";

    /**
     * Reads name and phone; missing or null keys keep the defaults.
     */
    public void parseJSON(JSONObject obj) {
        if (!obj.isNull("name")) name = obj.optString("name");
        if (!obj.isNull("phone")) phone = obj.optString("phone");
    }

    public String getName() {
        return name;
    }
}
