/*
 * Gson-mapped order as the server sends it, plus the driver's local progress.
 * AbstractOrderItem.save writes it into orders as its full JSON, together with lookup columns for
 * the order number, the shipment number and a barcode key, and replaces its history rows. Changes
 * made through the setters here therefore persist only after the next save. Parceling goes through
 * the same Gson form: writeToParcel writes the whole object as one string and CREATOR parses it
 * back into a new instance. Every serialized field, local progress included, survives between
 * screens, but the receiver edits a copy.
 */
package com.miretor.wingdriver.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.miretor.wingdriver.data.ChargeType;
import com.miretor.wingdriver.data.DeliveredEnum;
import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.data.PaymentDoneByType;
import com.miretor.wingdriver.data.PaymentType;
import com.miretor.wingdriver.data.RecipientDropDownEnum;
import com.miretor.wingdriver.network.gson.GsonHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * An order (or a job) as the server sends it, plus the driver's local progress on it: scans,
 * recipient or sender details taken, the call placed. Parcelable through its Gson form.
 */
public class OrderItem extends AbstractOrderItem implements Parcelable {

    /**
     * Primary key of orders; a save with the same id replaces the stored order, and its history
     * rows are keyed by this id.
     */
    @SerializedName("id")
    private Long id;
    /**
     * Order number and shipment number are copied into their own columns, where getByIdBarcode
     * matches a scanned code against them ignoring letter case.
     */
    @SerializedName("order_number")
    private String orderNumber;
    @SerializedName("shipment_number")
    private String shipmentNumber;
    @SerializedName("status")
    private OrderStatus status;
    @SerializedName("piece_count")
    private int pieceCount;
    @SerializedName("amount")
    private BigDecimal amount;
    @SerializedName("currency")
    private Currency currency;
    /**
     * This is the PaymentType of com.miretor.wingdriver.data, not the request enum of the same
     * name in data.request.
     */
    @SerializedName("payment_type")
    private PaymentType paymentType;
    @SerializedName("payer")
    private PaymentDoneByType payer;
    @SerializedName("payment_status")
    private boolean paymentStatus;
    /**
     * Boxed, so it stays null when the server omits it; isIdCardRequired then returns null, and
     * using that directly in a condition throws on unboxing.
     */
    @SerializedName("id_card_required")
    private Boolean idCardRequired;
    @SerializedName("recipient_not_available")
    private RecipientDropDownEnum recipientNotAvailable;
    @SerializedName("pickup_location")
    private Location pickupLocation;
    @SerializedName("drop_location")
    private Location dropLocation;
    @SerializedName("package")
    private PackageItem packageItem;
    /**
     * May be null after parsing; getChargeItem copes with that, and getChargeItems replaces it
     * with an empty list.
     */
    @SerializedName("charge_items")
    private List<ChargeItem> chargeItems;
    /**
     * Kept twice once saved: inside the order's JSON and as rows of history_items. A null list
     * only clears the rows.
     */
    @SerializedName("history_items")
    private List<HistoryItem> historyItems;
    /**
     * Folded by save into the lower-case key "|a|b|" of the orders table, so barcodes added in
     * memory are found by getByIdBarcode only after the order is saved again.
     */
    @SerializedName("barcodes")
    private List<BarcodeItem> barcodes;
    @SerializedName("customer")
    private Customer customer;
    @SerializedName("sender_from")
    private String senderFrom;
    @SerializedName("sender_phone")
    private String senderPhone;
    @SerializedName("sender_photo_id")
    private Long senderPhotoId;
    @SerializedName("sender_signature_id")
    private Long senderSignatureId;
    @SerializedName("delivered_to")
    private String deliveredTo;
    @SerializedName("delivered_to_phone")
    private String deliveredToPhone;
    @SerializedName("delivered_to_photo_id")
    private Long deliveredToPhotoId;
    @SerializedName("delivery_signature_id")
    private Long deliverySignatureId;
    @SerializedName("actual_delivery_option")
    private DeliveredEnum actualDeliveryOption;
    // local progress, kept in the stored form only
    @SerializedName("scanned")
    private boolean scanned;
    @SerializedName("pickup_scanned")
    private boolean pickupScanned;
    @SerializedName("cod_paid")
    private boolean codPaid;
    @SerializedName("recipient_signature")
    private boolean recipientSignature;
    /**
     * call and calledPhoneNumber have setters but no getters here, so they leave the object only
     * through its JSON.
     */
    @SerializedName("call")
    private boolean call;
    @SerializedName("called_phone_number")
    private String calledPhoneNumber;
    @SerializedName("caller_name")
    private String callerName;
    @SerializedName("called_name")
    private String calledName;

    public OrderItem() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are ignored; a field Gson does not serialize is lost on the way through a
        // Parcel.
        dest.writeString(GsonHolder.gson.toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel in) {
            // Reads back the single string written by writeToParcel, so both sides must stay on
            // the same Gson form.
            return GsonHolder.gson.fromJson(in.readString(), OrderItem.class);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };

    /**
     * The first charge of the type, or null.
     */
    public ChargeItem getChargeItem(ChargeType type) {
        // Linear scan in list order, comparing enum constants with ==; a null list yields null.
        if (chargeItems == null) return null;
        for (ChargeItem item : chargeItems) {
            // The first match wins, so with two charges of one type only the earlier one is ever
            // returned; a null type matches a charge whose type is null.
            if (item.getChargeType() == type) return item;
        }
        return null;
    }

    public boolean hasChargeItem(ChargeType type) {
        return getChargeItem(type) != null;
    }

    /**
     * True when the charge of the type is paid, or when the order has no such charge.
     */
    public boolean isChargeItemPaid(ChargeType type) {
        ChargeItem item = getChargeItem(type);
        // Example: an order with no charge of the type gives true, the same as one whose charge of
        // that type is marked paid.
        return item == null || item.isPaid();
    }

    /**
     * True when the barcode (letter case ignored) is one of the order's barcodes.
     */
    public boolean isValidBarcode(String barcode) {
        // A null barcode or no barcode list gives false. Case is ignored, so "AB12" matches a
        // stored "ab12", and an item whose barcode is null never matches.
        if (barcode == null || barcodes == null) return false;
        for (BarcodeItem item : barcodes) {
            if (barcode.equalsIgnoreCase(item.getBarcode())) return true;
        }
        return false;
    }

    public void addBarcode(BarcodeItem barcode) {
        // Creates the list on first use and does not check for duplicates, so adding the same
        // barcode twice keeps both.
        if (barcodes == null) barcodes = new ArrayList<>();
        barcodes.add(barcode);
    }

    /**
     * The pickup place when pickup is true, else the drop place.
     */
    public Location getLocation(boolean pickup) {
        return pickup ? pickupLocation : dropLocation;
    }

    public Long getId() {
        return id;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getShipmentNumber() {
        return shipmentNumber;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    public int getPiece_count() {
        return pieceCount;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public Currency getCurrency() {
        return currency;
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public PaymentDoneByType getPayer() {
        return payer;
    }

    public boolean isPaymentStatus() {
        return paymentStatus;
    }

    public Boolean isIdCardRequired() {
        return idCardRequired;
    }

    public RecipientDropDownEnum getRecipientNotAvailable() {
        return recipientNotAvailable;
    }

    public PackageItem getPackageItem() {
        return packageItem;
    }

    /**
     * The order's charges; an order without charges gets an empty list, so callers can add.
     */
    public List<ChargeItem> getChargeItems() {
        // Creating the list here changes the object: once called, the field is no longer null, so
        // the JSON written by save or by parceling holds an empty charge list.
        if (chargeItems == null) chargeItems = new ArrayList<>();
        return chargeItems;
    }

    /**
     * Keeps the given reference as is; passing null is allowed, and getChargeItems then creates a
     * fresh list.
     */
    public void setChargeItems(List<ChargeItem> chargeItems) {
        this.chargeItems = chargeItems;
    }

    public List<HistoryItem> getHistoryItems() {
        return historyItems;
    }

    /**
     * Unlike getChargeItems this can return null, so callers check first, as barcodeKey does.
     */
    public List<BarcodeItem> getBarcodes() {
        return barcodes;
    }

    public Customer getCustomer() {
        return customer;
    }

    public String getSenderFrom() {
        return senderFrom;
    }

    public void setSenderFrom(String senderFrom) {
        this.senderFrom = senderFrom;
    }

    public String getSenderPhone() {
        return senderPhone;
    }

    public void setSenderPhone(String senderPhone) {
        this.senderPhone = senderPhone;
    }

    /**
     * Sender photo and signature ids have no getters here; they are read back only through the
     * JSON form.
     */
    public void setSenderPhotoId(Long senderPhotoId) {
        this.senderPhotoId = senderPhotoId;
    }

    public void setSenderSignatureId(Long senderSignatureId) {
        this.senderSignatureId = senderSignatureId;
    }

    public String getDeliveredTo() {
        return deliveredTo;
    }

    public void setDeliveredTo(String deliveredTo) {
        this.deliveredTo = deliveredTo;
    }

    public String getDeliveredToPhone() {
        return deliveredToPhone;
    }

    public void setDeliveredToPhone(String deliveredToPhone) {
        this.deliveredToPhone = deliveredToPhone;
    }

    public Long getDeliveredToPhotoId() {
        return deliveredToPhotoId;
    }

    public void setDeliveredToPhotoId(Long deliveredToPhotoId) {
        this.deliveredToPhotoId = deliveredToPhotoId;
    }

    public Long getDeliverySignatureId() {
        return deliverySignatureId;
    }

    public void setDeliverySignatureId(Long deliverySignatureId) {
        this.deliverySignatureId = deliverySignatureId;
    }

    public void setActualDeliveryOption(DeliveredEnum actualDeliveryOption) {
        this.actualDeliveryOption = actualDeliveryOption;
    }

    public boolean isScanned() {
        return scanned;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    public boolean isPickupScanned() {
        return pickupScanned;
    }

    public void setPickupScanned(boolean pickupScanned) {
        this.pickupScanned = pickupScanned;
    }

    public void setCodPaid(boolean codPaid) {
        this.codPaid = codPaid;
    }

    public void setRecipientSignature(boolean recipientSignature) {
        this.recipientSignature = recipientSignature;
    }

    public void setCall(boolean call) {
        this.call = call;
    }

    public void setCalledPhoneNumber(String calledPhoneNumber) {
        this.calledPhoneNumber = calledPhoneNumber;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getCalledName() {
        return calledName;
    }

    public void setCalledName(String calledName) {
        this.calledName = calledName;
    }
}
