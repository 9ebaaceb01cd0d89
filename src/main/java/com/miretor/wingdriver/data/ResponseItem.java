package com.miretor.wingdriver.data;

import com.google.gson.annotations.SerializedName;

/**
 * Base of the Gson reply wrappers: the envelope fields around data.
 */
public class ResponseItem {

    @SerializedName("status")
    public String status;

    @SerializedName("code")
    public String code;

    @SerializedName("message")
    public String message;

}
