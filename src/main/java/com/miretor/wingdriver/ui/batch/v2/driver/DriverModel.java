/*
 * Holds one driver record filled from a JSON object; it is Serializable so it can travel as an
 * Intent extra to the scan screen. parseJSON copies each present, non-null key into its field and
 * otherwise leaves the existing value. getSupplierName formats the supplier for the list row.
 */
package com.miretor.wingdriver.ui.batch.v2.driver;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverModel implements Serializable {

    long driverId;

    /**
     * Empty-string defaults give the adapter non-null text when a key is absent.
     */
    String login = "";
    String name = "";

    String email = "";
    /**
     * Defaults to true when the activated key is missing or null.
     */
    boolean activated = true;

    String phone = "";

    String status = "";

    /**
     * parseJSON does not read marketplaceId, so it changes only through its setter.
     */
    String dutyStatus = "";


    long marketplaceId;


    long userId;

    Supplier supplier;

    public long getDriverId() {
        return driverId;
    }

    public String getDutyStatus() {
        return dutyStatus;
    }

    public String getEmail() {
        return email;
    }

    public String getLogin() {
        return login;
    }

    public long getMarketplaceId() {
        return marketplaceId;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getStatus() {
        return status;
    }

    public Supplier getSupplier() {
        return supplier;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }

    public void setDutyStatus(String dutyStatus) {
        this.dutyStatus = dutyStatus;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setMarketplaceId(long marketplaceId) {
        this.marketplaceId = marketplaceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSupplier(Supplier supplier) {
        this.supplier = supplier;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Keys that are missing or JSON null leave the field with whatever value it already held.
     */
    public void parseJSON(final JSONObject obj) {
        // A JSONException, such as a key holding the wrong type, stops parsing at that key; fields
        // read before it keep their new values.
        try {
            if (!obj.isNull("user_id"))
                userId = obj.getLong("user_id");

            if (!obj.isNull("driver_id"))
                driverId = obj.getLong("driver_id");

            if (!obj.isNull("login"))
                login = obj.getString("login");

            // first_name replaces name and last_name is appended after a space, so "A" and "B"
            // give "A B"; with only last_name the default "" gives " B".
            if (!obj.isNull("first_name"))
                name = obj.getString("first_name");

            if (!obj.isNull("last_name"))
                name += " " + obj.getString("last_name");

            if (!obj.isNull("email"))
                email = obj.getString("email");

            if (!obj.isNull("activated"))
                activated = obj.getBoolean("activated");

            if (!obj.isNull("phone"))
                phone = obj.getString("phone");

            if (!obj.isNull("status"))
                status = obj.getString("status");

            if (!obj.isNull("duty_status"))
                dutyStatus = obj.getString("duty_status");

            // The nested supplier is parsed into a new Supplier, which replaces any earlier one.
            if (!obj.isNull("supplier")) {
                Supplier supplier = new Supplier();
                supplier.parseJSON(obj.getJSONObject("supplier"));

                this.supplier = supplier;
            }

        } catch (JSONException ignored) {
        }
    }

    /**
     * Gives "name / phone" from the supplier's fields, or an empty string when there is no
     * supplier.
     */
    public String getSupplierName() {
        String supplierName = "";

        if (supplier != null) {
            supplierName = supplier.name + " / " + supplier.phone;
        }

        return supplierName;
    }


}
