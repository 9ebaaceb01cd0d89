/*
 * Payment methods exchanged as lowercase strings through Gson's @SerializedName, with get()
 * parsing a raw string and getName() returning a label from string resources. CASH is the fallback
 * both when parsing and when choosing a label.
 */
package com.miretor.wingdriver.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.thabit.driver.R;

public enum PaymentType {

    @SerializedName(value = "paypal") PAYPAL("paypal"),
    @SerializedName(value = "cash") CASH("cash"),
    @SerializedName(value = "credit_balance") CREDIT_BALANCE("credit_balance"),
    @SerializedName(value = "pay_fort") PAY_FORT("pay_fort"),
    @SerializedName(value = "credit_card") CREDIT_CARD("credit_card"),
    @SerializedName(value = "stripe") STRIPE("stripe");

    String value;

    PaymentType(String value) {
        this.value = value;
    }

    /**
     * Case-sensitive exact match against each constant's value; null, empty or unknown strings
     * such as "visa" give CASH.
     */
    public static PaymentType get(String value) {
        if (TextUtils.isEmpty(value))
            return CASH;

        for (PaymentType type : values()) {
            if (value.equals(type.getValue())) {
                return type;
            }
        }

        return CASH;
    }

    /**
     * CASH shares its branch with default, so any constant without its own case would show the
     * cash label.
     */
    public String getName(Context context) {
        switch (this) {
            case CREDIT_BALANCE:
                return context.getString(R.string.credit_balance);
            case PAYPAL:
                return context.getString(R.string.paypal);
            case PAY_FORT:
                return context.getString(R.string.payfort);
            case CREDIT_CARD:
                return context.getString(R.string.credit_card);
            case STRIPE:
                return context.getString(R.string.stripe);
            case CASH:
            default:
                return context.getString(R.string.cash);
        }
    }

    public String getValue() {
        return value;
    }

}
