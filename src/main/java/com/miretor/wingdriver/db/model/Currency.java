/*
 * Gson-mapped currency of an order, holding only its code, which is null when the JSON leaves it
 * out.
 */
package com.miretor.wingdriver.db.model;

import com.google.gson.annotations.SerializedName;

/**
 * The currency of an order's amounts.
 */
public class Currency {

    @SerializedName("code")
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
