/*
 * Reads the vehicle section of a driver profile from org.json into boxed fields that stay null
 * when a key is absent, so a missing value can be told apart from 0. make, model, body_type and
 * color become SelectItems through SelectItem's JSON constructor. id, the two image strings, seats
 * and bags have only getters; the remaining fields also have setters.
 */
package com.miretor.wingdriver.data;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The driver's vehicle. make, model, body_type and color are reference entries.
 */
public class Vehicle implements Serializable {

    private Long id;
    private String carImage;
    /**
     * SelectItem is itself Serializable, so a Vehicle holding these entries can be serialized as a
     * whole.
     */
    private SelectItem make;
    private SelectItem model;
    private SelectItem bodyType;
    private SelectItem color;
    private String cargoCapacity;
    private String carRegistrationCardImage;
    private Integer regYear;
    private String plateNumber;
    private Integer seatsAvailable;
    private Integer numberOfBags;

    public Vehicle() {
    }

    /**
     * Reads the vehicle keys of the driver profile; missing or null keys stay null.
     */
    public Vehicle(JSONObject json) {
        // A null object returns here with every field null, the same state the no-argument
        // constructor gives.
        if (json == null) return;
        // isNull is true both for a missing key and for a JSON null, so the opt call only runs
        // when a value is present. Without the check, a missing id would become 0.
        if (!json.isNull("id")) id = json.optLong("id");
        if (!json.isNull("car_image")) carImage = json.optString("car_image");
        // optJSONObject gives null for a missing key, a JSON null, or a non-object value such as a
        // bare number. In each of those cases make stays null instead of throwing.
        if (json.optJSONObject("make") != null) make = new SelectItem(json.optJSONObject("make"));
        if (json.optJSONObject("model") != null) model = new SelectItem(json.optJSONObject("model"));
        if (json.optJSONObject("body_type") != null) bodyType = new SelectItem(json.optJSONObject("body_type"));
        if (json.optJSONObject("color") != null) color = new SelectItem(json.optJSONObject("color"));
        // optString turns a numeric value into its text, so "cargo_capacity": 500 is stored as
        // "500".
        if (!json.isNull("cargo_capacity")) cargoCapacity = json.optString("cargo_capacity");
        if (!json.isNull("car_registration_card_image")) carRegistrationCardImage = json.optString("car_registration_card_image");
        // optInt coerces a numeric string such as "7" to 7, but a non-numeric string gives 0
        // rather than null.
        if (!json.isNull("reg_year")) regYear = json.optInt("reg_year");
        if (!json.isNull("plate_number")) plateNumber = json.optString("plate_number");
        if (!json.isNull("seats_available")) seatsAvailable = json.optInt("seats_available");
        if (!json.isNull("number_of_bags")) numberOfBags = json.optInt("number_of_bags");
    }

    public Long getId() {
        return id;
    }

    public String getCarImage() {
        return carImage;
    }

    public SelectItem getMake() {
        return make;
    }

    public void setMake(SelectItem make) {
        this.make = make;
    }

    public SelectItem getModel() {
        return model;
    }

    public void setModel(SelectItem model) {
        this.model = model;
    }

    public SelectItem getBodyType() {
        return bodyType;
    }

    public void setBodyType(SelectItem bodyType) {
        this.bodyType = bodyType;
    }

    public SelectItem getColor() {
        return color;
    }

    public void setColor(SelectItem color) {
        this.color = color;
    }

    public String getCargoCapacity() {
        return cargoCapacity;
    }

    public void setCargoCapacity(String cargoCapacity) {
        this.cargoCapacity = cargoCapacity;
    }

    public String getCarRegistrationCardImage() {
        return carRegistrationCardImage;
    }

    public Integer getRegYear() {
        return regYear;
    }

    public void setRegYear(Integer regYear) {
        this.regYear = regYear;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public Integer getSeatsAvailable() {
        return seatsAvailable;
    }

    public Integer getNumberOfBags() {
        return numberOfBags;
    }
}
