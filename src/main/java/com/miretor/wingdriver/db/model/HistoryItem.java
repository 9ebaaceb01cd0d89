/*
 * Gson-mapped record of one status change of an order. AbstractHistoryItem stores each one as a
 * JSON row in history_items under its order's id. OrderItem save writes an order's whole list in
 * the same transaction as the order, deleting that order's old rows first.
 */
package com.miretor.wingdriver.db.model;

import com.google.gson.annotations.SerializedName;
import com.miretor.wingdriver.data.DeliveredEnum;
import com.miretor.wingdriver.data.OrderStatus;

import java.util.Date;

/**
 * One status change of an order: the status, when, the driver's note and reason, and for a
 * delivery the actual delivery option.
 */
public class HistoryItem extends AbstractHistoryItem {

    /**
     * Row ids of history_items are generated by the table itself, so this server id lives only
     * inside the stored JSON.
     */
    @SerializedName("id")
    private Long id;
    /**
     * The history_items row takes its order_id from the id passed to saveForOrder, not from this
     * field, so this value travels only inside the JSON.
     */
    @SerializedName("order_id")
    private Long orderId;
    @SerializedName("status")
    private OrderStatus status;
    @SerializedName("date")
    private Date date;
    @SerializedName("driver_cancellation_note")
    private String driverCancellationNote;
    @SerializedName("cancellation_reason")
    private String cancellationReason;
    @SerializedName("actual_delivery_option")
    private DeliveredEnum actualDeliveryOption;

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public Date getDate() {
        return date;
    }

    public String getDriverCancellationNote() {
        return driverCancellationNote;
    }

    public String getCancellationReason() {
        return cancellationReason;
    }

    public DeliveredEnum getActualDeliveryOption() {
        return actualDeliveryOption;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDriverCancellationNote(String driverCancellationNote) {
        this.driverCancellationNote = driverCancellationNote;
    }

    public void setCancellationReason(String cancellationReason) {
        this.cancellationReason = cancellationReason;
    }

    public void setActualDeliveryOption(DeliveredEnum actualDeliveryOption) {
        this.actualDeliveryOption = actualDeliveryOption;
    }
}
