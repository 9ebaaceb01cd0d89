/*
 * Gson-mapped record of a finished call about an order. Its private fields have getters only, so
 * they are filled through Gson alone. The order it belongs to is linked by order id, not by a
 * reference to OrderItem.
 */
package com.miretor.wingdriver.db.model;

import com.google.gson.annotations.SerializedName;

/**
 * A finished phone call about an order: the number, when (epoch ms), how long, who called whom,
 * the recording's path and the direction.
 */
public class PhoneRecord {

    @SerializedName("number")
    private String number;
    @SerializedName("date")
    private long date;
    /**
     * Boxed, so a duration missing from the JSON stays null, and unboxing it into an int would
     * then throw.
     */
    @SerializedName("duration")
    private Integer duration;
    @SerializedName("caller_name")
    private String callerName;
    @SerializedName("called_name")
    private String calledName;
    @SerializedName("order_id")
    private Long orderId;
    @SerializedName("file_path")
    private String filePath;
    @SerializedName("call_direction")
    private String callDirection;

    public String getNumber() {
        return number;
    }

    public long getDate() {
        return date;
    }

    public Integer getDuration() {
        return duration;
    }

    public String getCallerName() {
        return callerName;
    }

    public String getCalledName() {
        return calledName;
    }

    public Long getOrderId() {
        return orderId;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getCallDirection() {
        return callDirection;
    }
}
