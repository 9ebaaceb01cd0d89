/*
 * Is a request item whose six values come only from the constructor; it has no getters and is only
 * written out by Gson under the snake-case keys. With a Gson instance that does not serialize
 * nulls, null arguments leave their keys out.
 */
package com.miretor.wingdriver.data.request;

import com.google.gson.annotations.SerializedName;
import com.miretor.wingdriver.data.ChargeType;

/**
 * One charge marked as received in a ProofPaymentRequest.
 */
public class ChargeItemDTO {

    @SerializedName("charge_id")
    private Long chargeId;
    @SerializedName("attachment_id")
    private Long attachmentId;
    @SerializedName("receipt")
    private String receipt;
    /**
     * paid is a boxed Boolean, so a caller can pass null to leave the flag unset instead of
     * sending false.
     */
    @SerializedName("paid")
    private Boolean paid;
    @SerializedName("request_id")
    private String requestId;
    @SerializedName("charge_type")
    private ChargeType chargeType;

    public ChargeItemDTO(Long chargeId, Long attachmentId, String receipt, Boolean paid, String requestId, ChargeType chargeType) {
        this.chargeId = chargeId;
        this.attachmentId = attachmentId;
        this.receipt = receipt;
        this.paid = paid;
        this.requestId = requestId;
        this.chargeType = chargeType;
    }
}
