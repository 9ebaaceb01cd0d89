/*
 * Carries one signature record for an order. Gson turns it to and from JSON, both for the server
 * and for the signatures table, whose row helpers it inherits. Those save and lookup helpers read
 * and set id directly, which is why id is package-private. type must equal the value later passed
 * to getSignatureItemByOrderIdAndType for the lookup to find the row.
 */
package com.miretor.wingdriver.db.model;

import com.google.gson.annotations.SerializedName;

/**
 * A signature given for an order ("delivery_signature" or "sender_signature"): who signed, the
 * signature and photo (URL and attachment id), more photo ids as "|id|id", and whether the files
 * are still only local or the item unsynced.
 */
public class SignatureItem extends AbstractSignatureItem {

    /**
     * The signatures table's row id. It is null until save inserts a new row and stores the id
     * SQLite gave it. The lookup sets it again from the row it reads.
     */
    @SerializedName("id")
    Long id;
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
    @SerializedName("photo_ids")
    private String photoIds;
    @SerializedName("signature")
    private String signature;
    @SerializedName("signature_id")
    private Long signatureId;
    /**
     * Stored both inside the JSON and in the type column, which the lookup filters on, so it must
     * be set before save.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("local")
    private boolean local;
    /**
     * Starts false and has no getter here. It reaches storage only as part of the JSON form.
     */
    @SerializedName("synced")
    private boolean synced;

    public Long getId() {
        return id;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(Long photoId) {
        this.photoId = photoId;
    }

    public String getPhotoIds() {
        return photoIds;
    }

    public void setPhotoIds(String photoIds) {
        this.photoIds = photoIds;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Long getSignatureId() {
        return signatureId;
    }

    public void setSignatureId(Long signatureId) {
        this.signatureId = signatureId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
