package com.miretor.wingdriver.data;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A pickable entry (reference value, country, city, option): id, name, description, and the
 * reference code with its grandparent code. toString() gives the name, for list adapters.
 */
public class SelectItem implements Serializable {

    @SerializedName("id")
    private Long id;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("code")
    private String code;
    @SerializedName("gparent_code")
    private String gparentCode;

    private transient int selectedIndex;

    public SelectItem() {
    }

    public SelectItem(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public SelectItem(Long id, String name, String description) {
        this(id, name);
        this.description = description;
    }

    /**
     * Reads id, name, description and code; missing keys stay null.
     */
    public SelectItem(JSONObject json) {
        if (!json.isNull("id")) id = json.optLong("id");
        if (!json.isNull("name")) name = json.optString("name");
        if (!json.isNull("description")) description = json.optString("description");
        if (!json.isNull("code")) code = json.optString("code");
    }

    /**
     * The id, name and code; null ones are left out.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("id", id);
        json.putOpt("name", name);
        json.putOpt("code", code);
        return json;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getGparentCode() {
        return gparentCode;
    }

    public void setGparentCode(String gparentCode) {
        this.gparentCode = gparentCode;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public String toString() {
        return name;
    }
}
