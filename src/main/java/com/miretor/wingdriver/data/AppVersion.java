package com.miretor.wingdriver.data;

import org.json.JSONObject;

/**
 * One entry of the app version check reply, kept as it came.
 */
public class AppVersion {

    private final JSONObject json;

    public AppVersion(JSONObject json) {
        this.json = json;
    }
}
