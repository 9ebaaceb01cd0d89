package com.miretor.wingdriver.data;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The country of a supported marketplace: its name and its two-letter short name.
 */
public class CountryMarketPlace implements Serializable {

    private String countryName;
    private String shortName;

    public CountryMarketPlace(JSONObject json) {
        if (!json.isNull("name")) countryName = json.optString("name");
        if (!json.isNull("short_name")) shortName = json.optString("short_name");
    }

    public String getCountryName() {
        return countryName;
    }

    public String getShortName() {
        return shortName;
    }
}
