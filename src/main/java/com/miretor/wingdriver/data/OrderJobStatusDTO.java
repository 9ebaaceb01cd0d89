/*
 * Holds one order's entry in a job status update as a Gson bean, with JSON keys taken from the
 * SerializedName annotations. Serializable lets it pass through Java serialization.
 */
package com.miretor.wingdriver.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One order's status within a job status update, and whether it was scanned at pickup.
 */
public class OrderJobStatusDTO implements Serializable {

    @SerializedName("order_id")
    private Long orderId;
    @SerializedName("order_number")
    private String orderNumber;
    /**
     * Gson writes this field through OrderStatus's own annotations, so PICKED_UP appears as
     * "picked_up" on the wire.
     */
    @SerializedName("status")
    private OrderStatus status;
    /**
     * This is a primitive, so an absent "scanned" key leaves it false after Gson reads it.
     */
    @SerializedName("scanned")
    private boolean scanned;

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public boolean isScanned() {
        return scanned;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }
}
