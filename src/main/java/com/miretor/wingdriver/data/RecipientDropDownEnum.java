/*
 * Delivery instructions for the recipient, shown in a drop-down and sent as JSON strings. Each
 * constant has an id used as the list key, a fixed English name and a JSON string; getList()
 * builds the choices with localized labels, getValue(long) maps a chosen id back, and get(String)
 * parses the JSON string. PLEASE_SELECT is a prompt entry with no JSON string, and lookups that
 * fail return null rather than a default.
 */
package com.miretor.wingdriver.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.thabit.driver.R;

import java.util.ArrayList;
import java.util.List;

public enum RecipientDropDownEnum {

    PLEASE_SELECT(0, "Please select", null),
    @SerializedName(value = "do_not_deliver") DELIVER(1, "Don't Deliver", "do_not_deliver"),
    @SerializedName(value = "leave_with_concierge") LEAVE_CONCIERGE(2, "Leave with Concierge", "leave_with_concierge"),
    @SerializedName(value = "leave_at_door") LEAVE_DOOR(3, "Leave at the door", "leave_at_door");

    String jsonValue;
    String name;
    Integer id;

    RecipientDropDownEnum(int id, String name, String jsonValue) {
        this.id = id;
        this.name = name;
        this.jsonValue = jsonValue;
    }

    /**
     * Returns null for null, empty or unmatched input, so callers must check the result;
     * "leave_at_door" gives LEAVE_DOOR.
     */
    public static RecipientDropDownEnum get(String value) {
        if (TextUtils.isEmpty(value))
            return null;

        for (RecipientDropDownEnum type : values()) {
            if (value.equals(type.getJsonValue())) {
                return type;
            }
        }

        return null;
    }

    /**
     * Entries are added in id order 0 to 3, starting with the prompt, so each entry's list
     * position equals its constant's id.
     */
    public static List<SelectItem> getList(Context context) {
        List<SelectItem> list = new ArrayList<SelectItem>();

        list.add(new SelectItem(Long.valueOf(PLEASE_SELECT.getId().intValue()), PLEASE_SELECT.getName(context)));
        list.add(new SelectItem(Long.valueOf(DELIVER.getId().intValue()), DELIVER.getName(context)));
        list.add(new SelectItem(Long.valueOf(LEAVE_CONCIERGE.getId().intValue()), LEAVE_CONCIERGE.getName(context)));
        list.add(new SelectItem(Long.valueOf(LEAVE_DOOR.getId().intValue()), LEAVE_DOOR.getName(context)));

        return list;
    }

    /**
     * The id is cast to int before matching; ids outside 0 to 3 give null.
     */
    public static RecipientDropDownEnum getValue(long id) {
        RecipientDropDownEnum dropDownEnum;
        switch ((int) id) {
            case 0:
                dropDownEnum = PLEASE_SELECT;
                break;
            case 1:
                dropDownEnum = DELIVER;
                break;
            case 2:
                dropDownEnum = LEAVE_CONCIERGE;
                break;
            case 3:
                dropDownEnum = LEAVE_DOOR;
                break;
            default:
                dropDownEnum = null;
        }
        return dropDownEnum;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getJsonValue() {
        return jsonValue;
    }

    public void setJsonValue(String jsonValue) {
        this.jsonValue = jsonValue;
    }

    /**
     * Labels come from string resources; the name field set in the constructor is not used here.
     */
    public String getName(Context context) {
        switch (this) {
            case PLEASE_SELECT:
                return context.getString(R.string.please_select);
            case DELIVER:
                return context.getString(R.string.dont_deliver_enum);
            case LEAVE_CONCIERGE:
                return context.getString(R.string.left_with_concierge_enum);
            case LEAVE_DOOR:
                return context.getString(R.string.left_at_door_enum);
            default:
                return context.getString(R.string.exact_item);
        }
    }
}
