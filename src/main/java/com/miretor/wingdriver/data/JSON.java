package com.miretor.wingdriver.data;

import com.miretor.wingdriver.db.model.ReceiveChargeItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * org.json forms of local models sent to the server.
 */
public final class JSON {

    private JSON() {
    }

    /**
     * A received charge: order_id, charge_id, charge_type, charge, paid and payer; null values are
     * left out.
     */
    public static JSONObject chargeItemToJson(ReceiveChargeItem item) throws JSONException {
        JSONObject json = new JSONObject();
        json.putOpt("order_id", item.getOrderId());
        json.putOpt("charge_id", item.getChargeId());
        json.putOpt("charge_type", item.getChargeType() != null ? item.getChargeType().getValue() : null);
        json.putOpt("charge", item.getCharge());
        json.putOpt("paid", item.isPaid());
        json.putOpt("payer", item.getPayer() != null ? item.getPayer().getValue() : null);
        return json;
    }
}
