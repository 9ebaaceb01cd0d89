package com.miretor.wingdriver.data;

/**
 * EventBus event with the result of an order transfer: orderCount is the number of orders, result the
 * success flag and name the destination.
 */
public class TransferEvent {

    private final Integer orderCount;
    private final Boolean result;
    private final String name;

    public TransferEvent(Integer orderCount, Boolean result, String name) {
        this.orderCount = orderCount;
        this.result = result;
        this.name = name;
    }

    public Integer getOrderCount() {
        return orderCount;
    }

    public Boolean getResult() {
        return result;
    }

    public String getName() {
        return name;
    }
}
