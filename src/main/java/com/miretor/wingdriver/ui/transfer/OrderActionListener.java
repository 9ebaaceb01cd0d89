package com.miretor.wingdriver.ui.transfer;

import com.miretor.wingdriver.db.model.OrderItem;

/**
 * Told when the driver takes an order off the transfer list.
 */
public interface OrderActionListener {
    void onRemoveOrder(OrderItem order);
}
