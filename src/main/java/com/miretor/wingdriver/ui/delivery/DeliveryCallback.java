package com.miretor.wingdriver.ui.delivery;

/**
 * Told when a delivery step is done.
 */
public interface DeliveryCallback {
}
