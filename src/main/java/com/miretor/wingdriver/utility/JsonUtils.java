package com.miretor.wingdriver.utility;

import com.miretor.wingdriver.network.gson.GsonHolder;

/**
 * JSON text to objects with the shared Gson.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GsonHolder.gson.fromJson(json, type);
    }
}
