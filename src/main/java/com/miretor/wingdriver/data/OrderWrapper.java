package com.miretor.wingdriver.data;

import com.miretor.wingdriver.db.model.OrderItem;

/**
 * A one-order reply: data holds the order.
 */
public class OrderWrapper extends ResponseItem {

    public OrderItem data;

    public OrderItem getData() {
        return data;
    }
}
