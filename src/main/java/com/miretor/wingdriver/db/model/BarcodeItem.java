package com.miretor.wingdriver.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.annotations.SerializedName;
import com.miretor.wingdriver.db.DbHelper;
import com.miretor.wingdriver.network.gson.GsonHolder;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

/**
 * A barcode of an order and its type. One scanned offline is stored, unsynced, in table barcodes.
 */
public class BarcodeItem {

    @SerializedName("id")
    private Long id;
    @SerializedName("order_id")
    private Long orderId;
    @SerializedName("barcode")
    private String barcode;
    @SerializedName("type")
    private String type;
    @SerializedName("synced")
    private boolean synced = true;

    /**
     * Writes the item at once, giving a new one its row id, and returns it as a finished Single
     * (an error Single if the write failed).
     */
    public static Single<BarcodeItem> save(BarcodeItem item) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", item.id);
            values.put("order_id", item.orderId);
            values.put("barcode", item.barcode);
            values.put("json", GsonHolder.gson.toJson(item));
            long rowId = DbHelper.db().insertWithOnConflict("barcodes", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId == -1) throw new IllegalStateException("barcode not saved");
            item.id = rowId;
            return Single.just(item);
        } catch (RuntimeException e) {
            return Single.error(e);
        }
    }

    /**
     * The barcodes scanned offline that the server has not received yet.
     */
    public static List<BarcodeItem> getUnsynced() {
        List<BarcodeItem> items = new ArrayList<>();
        try (Cursor cursor = DbHelper.db().query("barcodes", new String[]{"json", "id"}, null, null, null, null, "id")) {
            while (cursor.moveToNext()) {
                BarcodeItem item = GsonHolder.gson.fromJson(cursor.getString(0), BarcodeItem.class);
                item.id = cursor.getLong(1);
                if (!item.synced) items.add(item);
            }
        }
        return items;
    }

    public Long getId() {
        return id;
    }

    public Long getOrderId() {
        return orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }
}
