package com.miretor.wingdriver.data;

import com.miretor.wingdriver.db.model.ChargeItem;

/**
 * The receive-payment reply: data.list holds the order's charges after the change.
 */
public class ChargeItemsWrapper extends ResponseItem {

    public ListWrapper<ChargeItem> data;

    public ListWrapper<ChargeItem> getData() {
        return data;
    }
}
