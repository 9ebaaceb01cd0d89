package com.miretor.wingdriver.ui.payment;

/**
 * A signature screen that opened the accept-payment dialog; a payment dialog of its own tells it
 * to close that dialog once the payment is done.
 */
public interface OrderDialogListener {

    void dismissAcceptPayment();
}
