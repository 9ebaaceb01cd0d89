/*
 * Service types parsed from strings by name, ignoring case; null, empty or unknown input gives
 * TAXI, while "logistics" gives LOGISTICS.
 */
package com.miretor.wingdriver.data;

import android.text.TextUtils;

public enum TaxiType {

    TAXI,
    LOGISTICS,
    DRIVER_ONLY;

    public static TaxiType get(String type) {
        if (TextUtils.isEmpty(type)) {
            return TAXI;
        }
        for (TaxiType taxiType : values()) {
            if (type.equalsIgnoreCase(taxiType.name())) {
                return taxiType;
            }
        }
        return TAXI;
    }

}
