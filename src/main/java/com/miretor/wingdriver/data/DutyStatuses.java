package com.miretor.wingdriver.data;

import android.text.TextUtils;

/**
 * The driver's duty status; the value is what the server and the preferences hold.
 */
public enum DutyStatuses {

    ON_DUTY("on_duty"),
    ON_BREAK("on_break"),
    OFF_DUTY("off_duty");

    String value;

    DutyStatuses(String value) {
        this.value = value;
    }

    /**
     * Null, empty or unknown values give null; matching ignores case.
     */
    public static DutyStatuses get(String value) {
        if (TextUtils.isEmpty(value))
            return null;

        for (DutyStatuses status : values()) {
            if (status.value.equalsIgnoreCase(value)) {
                return status;
            }
        }

        return null;
    }

    public String getValue() {
        return value;
    }
}
