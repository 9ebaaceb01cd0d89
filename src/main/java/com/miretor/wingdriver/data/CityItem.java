/*
 * Serializable city entry built from one JSON object; each field stays null when its key is
 * missing or JSON null.
 */
package com.miretor.wingdriver.data;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A city of the city list: id, name and description.
 */
public class CityItem implements Serializable {

    private Long id;
    private String name;
    private String description;

    public CityItem(JSONObject json) {
        // optLong turns a numeric string such as "7" into 7.
        if (!json.isNull("id")) id = json.optLong("id");
        if (!json.isNull("name")) name = json.optString("name");
        if (!json.isNull("description")) description = json.optString("description");
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
