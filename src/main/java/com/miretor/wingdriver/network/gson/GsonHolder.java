package com.miretor.wingdriver.network.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The app's shared Gson. Wire names come from each model's fields and @SerializedName; dates are
 * read in ISO 8601 form.
 */
public final class GsonHolder {

    public static final Gson gson = new GsonBuilder().create();

    private GsonHolder() {
    }
}
