package com.miretor.wingdriver.db.model;

import com.google.gson.annotations.SerializedName;
import com.miretor.wingdriver.data.ChargeType;

import java.math.BigDecimal;

/**
 * One charge on an order (service, COD or total) and whether it is paid.
 */
public class ChargeItem {

    @SerializedName("id")
    private Long id;
    @SerializedName("charge")
    private BigDecimal charge;
    @SerializedName("paid")
    private boolean paid;
    @SerializedName("charge_type")
    private ChargeType chargeType;

    public Long getId() {
        return id;
    }

    public BigDecimal getCharge() {
        return charge;
    }

    public boolean isPaid() {
        return paid;
    }

    public ChargeType getChargeType() {
        return chargeType;
    }
}
