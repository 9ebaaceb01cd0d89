/*
 * Transfer target built from a JSON object; the constructor fills only the id and name, and the
 * courier company fields stay null until their setters run.
 */
package com.miretor.wingdriver.data;

import org.json.JSONObject;

/**
 * Another driver of the marketplace, a transfer target, with its courier company.
 */
public class DriverInfo {

    /**
     * Boxed, so a missing or JSON null id stays null instead of 0.
     */
    private Long id;
    private String drivername;
    private Long courierCompanyId;
    private String courierCompanyName;

    /**
     * Reads id and name.
     */
    public DriverInfo(JSONObject json) {
        if (!json.isNull("id")) id = json.optLong("id");
        // The name key is stored as drivername.
        if (!json.isNull("name")) drivername = json.optString("name");
    }

    public Long getId() {
        return id;
    }

    public String getDrivername() {
        return drivername;
    }

    public Long getCourierCompanyId() {
        return courierCompanyId;
    }

    public void setCourierCompanyId(Long courierCompanyId) {
        this.courierCompanyId = courierCompanyId;
    }

    public String getCourierCompanyName() {
        return courierCompanyName;
    }

    public void setCourierCompanyName(String courierCompanyName) {
        this.courierCompanyName = courierCompanyName;
    }
}
