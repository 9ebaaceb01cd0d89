package com.miretor.wingdriver.data;

/**
 * EventBus event with the result of an order transfer: id is the number of orders, result the
 * success flag and name the destination.
 */
public class TransferEvent {

    private final Integer id;
    private final Boolean result;
    private final String name;

    public TransferEvent(Integer id, Boolean result, String name) {
        this.id = id;
        this.result = result;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getResult() {
        return result;
    }

    public String getName() {
        return name;
    }
}
