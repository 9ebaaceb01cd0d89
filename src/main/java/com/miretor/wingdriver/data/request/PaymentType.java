package com.miretor.wingdriver.data.request;

import com.google.gson.annotations.SerializedName;

/**
 * How a payment was taken, as sent in a ProofPaymentRequest.
 */
public enum PaymentType {

    @SerializedName("cash") CASH,
    @SerializedName("pos") POS,
    @SerializedName("credit_card") CREDIT_CARD
}
