package com.miretor.wingdriver.ui.batch.v2.warehouse;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A warehouse of the warehouse list. Serializable so it travels as the "warehouse" extra.
 */
public class WareHouseModel implements Serializable {

    long id;
    String name = "";
    String address = "";

    /**
     * Reads id, name and address; missing or null keys keep the defaults.
     */
    public void parseJSON(JSONObject obj) {
        if (!obj.isNull("id")) id = obj.optLong("id");
        if (!obj.isNull("name")) name = obj.optString("name");
        if (!obj.isNull("address")) address = obj.optString("address");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
