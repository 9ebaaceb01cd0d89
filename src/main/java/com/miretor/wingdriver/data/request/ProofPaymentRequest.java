package com.miretor.wingdriver.data.request;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the receive-payment request: the payment type and the charges it pays.
 */
public class ProofPaymentRequest {

    @SerializedName("payment_type")
    private PaymentType paymentType;
    @SerializedName("charge_items")
    private List<ChargeItemDTO> chargeItems;

    public ProofPaymentRequest(PaymentType paymentType, List<ChargeItemDTO> chargeItems) {
        this.paymentType = paymentType;
        this.chargeItems = chargeItems;
    }
}
