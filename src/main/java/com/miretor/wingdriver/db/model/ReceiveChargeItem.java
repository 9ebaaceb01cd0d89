/*
 * Holds one charge being collected, with its order, charge id, type, amount, whether it is paid
 * and who pays, as a mutable bean filled through setters. It goes into a Parcel through
 * writeToParcel and comes back through CREATOR, which calls the Parcel constructor. Both sides
 * must handle the fields in the same order.
 */
package com.miretor.wingdriver.db.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.miretor.wingdriver.data.ChargeType;
import com.miretor.wingdriver.data.PaymentDoneByType;

import java.math.BigDecimal;

/**
 * A charge being collected from the sender or the recipient. Parcelable so a list of them can
 * travel in a Bundle.
 */
public class ReceiveChargeItem implements Parcelable {

    private Long orderId;
    private Long chargeId;
    private ChargeType chargeType;
    private BigDecimal charge;
    private boolean paid;
    private PaymentDoneByType payer;

    public ReceiveChargeItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Changing the order on one
     * side only would cast values into the wrong fields. This class's class loader lets readValue
     * rebuild the app's own types.
     */
    protected ReceiveChargeItem(Parcel in) {
        ClassLoader loader = getClass().getClassLoader();
        orderId = (Long) in.readValue(loader);
        chargeId = (Long) in.readValue(loader);
        chargeType = (ChargeType) in.readValue(loader);
        charge = (BigDecimal) in.readValue(loader);
        // paid is a primitive, so it travels as an int: 1 for true, 0 for false. Any other value
        // reads back as false.
        paid = in.readInt() == 1;
        payer = (PaymentDoneByType) in.readValue(loader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records each value with its type, so a null field is written and read back as
        // null.
        dest.writeValue(orderId);
        dest.writeValue(chargeId);
        dest.writeValue(chargeType);
        dest.writeValue(charge);
        dest.writeInt(paid ? 1 : 0);
        dest.writeValue(payer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReceiveChargeItem> CREATOR = new Creator<ReceiveChargeItem>() {
        @Override
        public ReceiveChargeItem createFromParcel(Parcel in) {
            return new ReceiveChargeItem(in);
        }

        @Override
        public ReceiveChargeItem[] newArray(int size) {
            return new ReceiveChargeItem[size];
        }
    };

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public Long getChargeId() {
        return chargeId;
    }

    public void setChargeId(Long chargeId) {
        this.chargeId = chargeId;
    }

    public ChargeType getChargeType() {
        return chargeType;
    }

    public void setChargeType(ChargeType chargeType) {
        this.chargeType = chargeType;
    }

    public BigDecimal getCharge() {
        return charge;
    }

    public void setCharge(BigDecimal charge) {
        this.charge = charge;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public PaymentDoneByType getPayer() {
        return payer;
    }

    public void setPayer(PaymentDoneByType payer) {
        this.payer = payer;
    }
}
