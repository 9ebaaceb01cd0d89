/*
 * Keeps the driver's orders in route order along with a total count. items starts as an empty
 * list, so getItems() returns a list until setItems is given null.
 */
package com.miretor.wingdriver.data;

import com.miretor.wingdriver.db.model.OrderItem;

import java.util.ArrayList;

/**
 * The driver's orders in route order, with their total.
 */
public class SortedOrder {

    private int total;
    private ArrayList<OrderItem> items = new ArrayList<>();

    public void setTotal(int total) {
        this.total = total;
    }

    public ArrayList<OrderItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<OrderItem> items) {
        this.items = items;
    }
}
