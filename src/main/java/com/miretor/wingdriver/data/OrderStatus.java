/*
 * Converts each order or job status between the server string and its display label. The
 * annotation feeds Gson, value feeds get() and toString(), and nameRes feeds getName(). Both get()
 * and getName() treat null as "no status" and do not throw. A new constant needs the same string
 * in its SerializedName and its constructor; otherwise Gson and get() will map that string
 * differently.
 */
package com.miretor.wingdriver.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.thabit.driver.R;

/**
 * An order's or a job's status. Each SerializedName equals its constructor value, the lower snake
 * string the server sends; toString() also gives that string, since org.json writes the constant
 * through toString().
 */
public enum OrderStatus {

    /**
     * Each constant follows the same pattern: annotation string, identical value string, then the
     * label resource id.
     */
    @SerializedName("unassigned") UNASSIGNED("unassigned", R.string.status_unassigned),
    @SerializedName("new_order") NEW_ORDER("new_order", R.string.status_new_order),
    @SerializedName("assigned_to_courier") ASSIGNED_TO_COURIER("assigned_to_courier", R.string.status_assigned_to_courier),
    @SerializedName("accepted") ACCEPTED("accepted", R.string.status_accepted),
    @SerializedName("rejected") REJECTED("rejected", R.string.status_rejected),
    @SerializedName("on_pick_up") ON_PICK_UP("on_pick_up", R.string.status_on_pick_up),
    @SerializedName("arrived") ARRIVED("arrived", R.string.status_arrived),
    @SerializedName("picked_up") PICKED_UP("picked_up", R.string.status_picked_up),
    @SerializedName("dispatched") DISPATCHED("dispatched", R.string.status_dispatched),
    @SerializedName("in_transit") IN_TRANSIT("in_transit", R.string.status_in_transit),
    @SerializedName("in_sorting_facility") IN_SORTING_FACILITY("in_sorting_facility", R.string.status_in_sorting_facility),
    @SerializedName("out_for_delivery") OUT_FOR_DELIVERY("out_for_delivery", R.string.status_out_for_delivery),
    @SerializedName("arrived_to_delivery_address") ARRIVED_TO_DELIVERY_ADDRESS("arrived_to_delivery_address", R.string.status_arrived_to_delivery_address),
    @SerializedName("completed") COMPLETED("completed", R.string.status_completed),
    @SerializedName("partial_complete") PARTIAL_COMPLETE("partial_complete", R.string.status_partial_complete),
    @SerializedName("all_failed") ALL_FAILED("all_failed", R.string.status_all_failed),
    @SerializedName("cancelled") CANCELLED("cancelled", R.string.status_cancelled),
    @SerializedName("driver_cancelled") DRIVER_CANCELLED("driver_cancelled", R.string.status_driver_cancelled),
    @SerializedName("returned_to_origin") RETURNED_TO_ORIGIN("returned_to_origin", R.string.status_returned_to_origin),
    @SerializedName("arrived_at_border") ARRIVED_AT_BORDER("arrived_at_border", R.string.status_arrived_at_border),
    @SerializedName("clearing_customs") CLEARING_CUSTOMS("clearing_customs", R.string.status_clearing_customs),
    @SerializedName("released_by_customs") RELEASED_BY_CUSTOMS("released_by_customs", R.string.status_released_by_customs),
    @SerializedName("customs_hold") CUSTOMS_HOLD("customs_hold", R.string.status_customs_hold),
    @SerializedName("duty_declined") DUTY_DECLINED("duty_declined", R.string.status_duty_declined),
    // pickup failures
    @SerializedName("pickup_failed") PICKUP_FAILED("pickup_failed", R.string.status_pickup_failed),
    @SerializedName("bad_sender_address") BAD_SENDER_ADDRESS("bad_sender_address", R.string.status_bad_sender_address),
    @SerializedName("sender_not_available") SENDER_NOT_AVAILABLE("sender_not_available", R.string.status_sender_not_available),
    @SerializedName("parcel_not_ready") PARCEL_NOT_READY("parcel_not_ready", R.string.status_parcel_not_ready),
    @SerializedName("sender_mobile_switched_off") SENDER_MOBILE_SWITCHED_OFF("sender_mobile_switched_off", R.string.status_sender_mobile_switched_off),
    @SerializedName("sender_mobile_wrong") SENDER_MOBILE_WRONG("sender_mobile_wrong", R.string.status_sender_mobile_wrong),
    @SerializedName("sender_mobile_no_response") SENDER_MOBILE_NO_RESPONSE("sender_mobile_no_response", R.string.status_sender_mobile_no_response),
    @SerializedName("out_of_pickup_area") OUT_OF_PICKUP_AREA("out_of_pickup_area", R.string.status_out_of_pickup_area),
    @SerializedName("future_pickup_requested") FUTURE_PICKUP_REQUESTED("future_pickup_requested", R.string.status_future_pickup_requested),
    @SerializedName("sender_address_change_requested") SENDER_ADDRESS_CHANGE_REQUESTED("sender_address_change_requested", R.string.status_sender_address_change_requested),
    @SerializedName("unable_to_access_sender_premises") UNABLE_TO_ACCESS_SENDER_PREMISES("unable_to_access_sender_premises", R.string.status_unable_to_access_sender_premises),
    @SerializedName("prohibited_items") PROHIBITED_ITEMS("prohibited_items", R.string.status_prohibited_items),
    @SerializedName("incorrect_packing") INCORRECT_PACKING("incorrect_packing", R.string.status_incorrect_packing),
    @SerializedName("no_awb_printed") NO_AWB_PRINTED("no_awb_printed", R.string.status_no_awb_printed),
    @SerializedName("pickup_delay_due_to_late_booking") PICKUP_DELAY_DUE_TO_LATE_BOOKING("pickup_delay_due_to_late_booking", R.string.status_pickup_delay_due_to_late_booking),
    @SerializedName("bad_weather_during_pickup") BAD_WEATHER_DURING_PICKUP("bad_weather_during_pickup", R.string.status_bad_weather_during_pickup),
    @SerializedName("sender_name_missing") SENDER_NAME_MISSING("sender_name_missing", R.string.status_sender_name_missing),
    @SerializedName("pickup_rejected") PICKUP_REJECTED("pickup_rejected", R.string.status_pickup_rejected),
    @SerializedName("no_capacity") NO_CAPACITY("no_capacity", R.string.status_no_capacity),
    // delivery failures
    @SerializedName("deliver_failed") DELIVER_FAILED("deliver_failed", R.string.status_deliver_failed),
    @SerializedName("delivery_rejected") DELIVERY_REJECTED("delivery_rejected", R.string.status_delivery_rejected),
    @SerializedName("bad_recipient_address") BAD_RECIPIENT_ADDRESS("bad_recipient_address", R.string.status_bad_recipient_address),
    @SerializedName("recipient_not_available") RECIPIENT_NOT_AVAILABLE("recipient_not_available", R.string.status_recipient_not_available),
    @SerializedName("recipient_mobile_switched_off") RECIPIENT_MOBILE_SWITCHED_OFF("recipient_mobile_switched_off", R.string.status_recipient_mobile_switched_off),
    @SerializedName("recipient_mobile_wrong") RECIPIENT_MOBILE_WRONG("recipient_mobile_wrong", R.string.status_recipient_mobile_wrong),
    @SerializedName("recipient_mobile_no_response") RECIPIENT_MOBILE_NO_RESPONSE("recipient_mobile_no_response", R.string.status_recipient_mobile_no_response),
    @SerializedName("recipient_address_change_requested") RECIPIENT_ADDRESS_CHANGE_REQUESTED("recipient_address_change_requested", R.string.status_recipient_address_change_requested),
    @SerializedName("cod_not_ready") COD_NOT_READY("cod_not_ready", R.string.status_cod_not_ready),
    @SerializedName("future_delivery_requested") FUTURE_DELIVERY_REQUESTED("future_delivery_requested", R.string.status_future_delivery_requested),
    @SerializedName("out_of_delivery_area") OUT_OF_DELIVERY_AREA("out_of_delivery_area", R.string.status_out_of_delivery_area),
    @SerializedName("unable_to_access_recipient_premises") UNABLE_TO_ACCESS_RECIPIENT_PREMISES("unable_to_access_recipient_premises", R.string.status_unable_to_access_recipient_premises),
    @SerializedName("no_capacity_for_delivery") NO_CAPACITY_FOR_DELIVERY("no_capacity_for_delivery", R.string.status_no_capacity_for_delivery),
    @SerializedName("id_or_document_required_missing") ID_OR_DOCUMENT_REQUIRED_MISSING("id_or_document_required_missing", R.string.status_id_or_document_required_missing),
    @SerializedName("bad_weather_during_delivery") BAD_WEATHER_DURING_DELIVERY("bad_weather_during_delivery", R.string.status_bad_weather_during_delivery),
    @SerializedName("recipient_name_missing") RECIPIENT_NAME_MISSING("recipient_name_missing", R.string.status_recipient_name_missing),
    @SerializedName("collection_arranged_or_requested") COLLECTION_ARRANGED_OR_REQUESTED("collection_arranged_or_requested", R.string.status_collection_arranged_or_requested),
    @SerializedName("wrong_shipment") WRONG_SHIPMENT("wrong_shipment", R.string.status_wrong_shipment),
    @SerializedName("incomplete_parcel") INCOMPLETE_PARCEL("incomplete_parcel", R.string.status_incomplete_parcel),
    @SerializedName("delivery_delay_due_to_late_booking") DELIVERY_DELAY_DUE_TO_LATE_BOOKING("delivery_delay_due_to_late_booking", R.string.status_delivery_delay_due_to_late_booking),
    @SerializedName("no_time_for_delivery") NO_TIME_FOR_DELIVERY("no_time_for_delivery", R.string.status_no_time_for_delivery),
    @SerializedName("office_closed") OFFICE_CLOSED("office_closed", R.string.status_office_closed),
    @SerializedName("other_reason") OTHER_REASON("other_reason", R.string.status_other_reason);

    /**
     * get() compares against this value and toString() returns it. It is not final, so nothing in
     * this enum prevents it from being reassigned.
     */
    String value;
    /**
     * nameRes is an Android string resource id, so getName() resolves it through the Context and
     * the label follows the app's current locale.
     */
    int nameRes;

    OrderStatus(String value, int nameRes) {
        this.value = value;
        this.nameRes = nameRes;
    }

    /**
     * Null, empty or unknown values give null. Matching ignores case, so "PICKED_UP" also works.
     */
    public static OrderStatus get(String value) {
        // TextUtils.isEmpty covers both null and "" and returns early, so neither value reaches
        // the scan below.
        if (TextUtils.isEmpty(value))
            return null;

        // values() returns a fresh array in declaration order, so this is a linear scan. The first
        // equal value wins, and because the value strings are distinct, at most one constant can
        // match.
        for (OrderStatus status : values()) {
            // Compares case-insensitively, so "Picked_Up" matches PICKED_UP. "picked up" with a
            // space matches nothing and falls through to null.
            if (status.value.equalsIgnoreCase(value)) {
                return status;
            }
        }

        // An unrecognised server string gives null, not an exception, so callers must check for
        // null before calling getValue() or reading nameRes.
        return null;
    }

    /**
     * The status label; a null status gives an empty string.
     */
    public static String getName(Context context, OrderStatus status) {
        // A null status returns "" so the result can go straight into a text view. Any non-null
        // status goes through Context.getString.
        return status == null ? "" : context.getString(status.nameRes);
    }

    /**
     * Returns the same string as toString(). The enum's built-in name() still gives the constant
     * name, for example "PICKED_UP".
     */
    public String getValue() {
        return value;
    }

    /**
     * Enum.valueOf and OrderStatus.valueOf still expect the constant name, so valueOf("picked_up")
     * throws IllegalArgumentException. Parse wire strings with get() instead.
     */
    @Override
    public String toString() {
        // Because of this override, String.valueOf(status) and JSONObject.put write "picked_up"
        // rather than "PICKED_UP".
        return value;
    }
}
