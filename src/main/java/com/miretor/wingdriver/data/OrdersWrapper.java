package com.miretor.wingdriver.data;

import com.miretor.wingdriver.db.model.OrderItem;

/**
 * A paged order list reply: data holds total and list.
 */
public class OrdersWrapper extends ResponseItem {

    public ListWrapper<OrderItem> data;

    public ListWrapper<OrderItem> getData() {
        return data;
    }
}
