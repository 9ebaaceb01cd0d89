/*
 * Is filled through setters and written by Gson under the snake-case keys; signature is the only
 * field that can be read back. Each uploaded item appears twice, as a String (photo, signature)
 * and as a Long id (photo_id, signature_id). With a Gson instance that does not call
 * serializeNulls, unset fields are left out of the JSON.
 */
package com.miretor.wingdriver.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The signature sent with a job status update: who signed, the uploaded signature and photo, and
 * the signature type ("sender_signature").
 */
public class OrderSignatureDTO implements Serializable {

    /**
     * The ids are boxed Longs, so an id that was never set stays null instead of becoming 0.
     */
    @SerializedName("order_id")
    private Long orderId;
    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;
    @SerializedName("photo")
    private String photo;
    @SerializedName("photo_id")
    private Long photoId;
    @SerializedName("signature")
    private String signature;
    @SerializedName("signature_id")
    private Long signatureId;
    @SerializedName("type")
    private String type;

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSignatureId(Long signatureId) {
        this.signatureId = signatureId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
