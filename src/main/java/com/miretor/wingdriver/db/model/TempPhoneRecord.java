/*
 * Holds one call being placed about an order and is saved through the inherited temp_phone_records
 * helpers. Only the id and the order id can be read back; the other fields live only in the JSON
 * form.
 */
package com.miretor.wingdriver.db.model;

import com.google.gson.annotations.SerializedName;

/**
 * A call the driver is placing about an order: the number, when it started (epoch ms) and who
 * calls whom.
 */
public class TempPhoneRecord extends AbstractTempPhoneRecord {

    /**
     * save sets this to the row id. When it is null, save inserts a new row; an existing id makes
     * save's replace-on-conflict overwrite that row.
     */
    @SerializedName("id")
    Long id;
    @SerializedName("order_id")
    private Long orderId;
    @SerializedName("number")
    private String number;
    @SerializedName("time")
    private long time;
    @SerializedName("caller_name")
    private String callerName;
    @SerializedName("called_name")
    private String calledName;

    public Long getId() {
        return id;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public void setCalledName(String calledName) {
        this.calledName = calledName;
    }
}
