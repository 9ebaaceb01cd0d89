/*
 * Identifies who pays, pairing each constant with a numeric id and English name for selection
 * lists and a lowercase string that Gson and get() use for JSON. getList() and getValue(long) form
 * a pick-list round trip over ids, while get(String) parses the JSON form. Failed lookups fall
 * back to SENDER.
 */
package com.miretor.wingdriver.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.thabit.driver.R;

import java.util.ArrayList;
import java.util.List;

public enum PaymentDoneByType {

    @SerializedName(value = "client") CLIENT(2, "Client", "client"),
    @SerializedName(value = "sender") SENDER (0, "Sender", "sender"),
    @SerializedName(value = "recipient") RECIPIENT (1, "Recipient", "recipient");

    String value;
    /**
     * Ids do not follow declaration order: CLIENT is 2, SENDER 0, RECIPIENT 1.
     */
    Integer id;
    String name;

    PaymentDoneByType(int id, String name, String value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }

    PaymentDoneByType(String value) {
        this.value = value;
    }

    /**
     * Null, empty or unmatched strings return SENDER.
     */
    public static PaymentDoneByType get(String value) {
        if (TextUtils.isEmpty(value))
            return SENDER;

        for (PaymentDoneByType type : values()) {
            if (value.equals(type.getValue())) {
                return type;
            }
        }

        return SENDER;
    }

    /**
     * Offers SENDER then RECIPIENT only, keyed by id widened to Long and labelled with the fixed
     * English names, not string resources.
     */
    public static List<SelectItem> getList() {
        List<SelectItem> list = new ArrayList<SelectItem>();

        list.add(new SelectItem(Long.valueOf(SENDER.getId().intValue()), SENDER.getName()));
        list.add(new SelectItem(Long.valueOf(RECIPIENT.getId().intValue()), RECIPIENT.getName()));

        return list;
    }

    /**
     * The long is cast to int; 1 gives RECIPIENT and every other id, including 0, gives SENDER.
     */
    public static PaymentDoneByType getValue(long id) {
        PaymentDoneByType byType;
        switch ((int) id) {
            case 0:
                byType = SENDER;
                break;
            case 1:
                byType = RECIPIENT;
                break;
            default:
                byType = SENDER;
        }
        return byType;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Localized label from string resources, unlike getName() which returns the fixed English
     * name.
     */
    public String getName(Context context) {
        switch (this) {
            case CLIENT:
                return context.getString(R.string.client);
            case RECIPIENT:
                return context.getString(R.string.recipient);
            case SENDER:
            default:
                return context.getString(R.string.sender);
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
