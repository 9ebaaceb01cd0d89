package com.miretor.wingdriver.ui.delivery;

import com.miretor.wingdriver.db.model.OrderItem;

/**
 * Told by the signature screens when they have stored the proof for an order: the sender's at
 * pickup (pickup true) or the recipient's at delivery (pickup false).
 */
public interface OrderUpdatedCallback {

    void onOrderUpdated(OrderItem order, boolean pickup);
}
