package com.miretor.wingdriver.data.client;

import java.util.ArrayList;
import java.util.List;

/**
 * One loaded page of a list and the total the server reported.
 */
public class PageIterator<E> {

    private List<E> items = new ArrayList<>();
    private int total;

    public List<E> getItems() {
        return items;
    }

    public void setItems(List<E> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
