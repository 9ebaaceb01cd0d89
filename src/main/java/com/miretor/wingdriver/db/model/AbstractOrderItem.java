package com.miretor.wingdriver.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.miretor.wingdriver.db.DbHelper;
import com.miretor.wingdriver.network.gson.GsonHolder;

import java.util.Locale;

import io.reactivex.Single;

/**
 * Local storage of orders, table orders, with each order's history in history_items.
 */
public abstract class AbstractOrderItem {

    /**
     * Writes the order and its history at once, replacing a stored order with the same id, and
     * returns it as a finished Single (an error Single if the write failed). The write happens
     * even when nobody subscribes.
     */
    public static Single<OrderItem> save(OrderItem order) {
        try {
            SQLiteDatabase db = DbHelper.db();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("id", order.getId());
                values.put("order_number", order.getOrderNumber());
                values.put("shipment_number", order.getShipmentNumber());
                values.put("barcodes", barcodeKey(order));
                values.put("json", GsonHolder.gson.toJson(order));
                if (db.insertWithOnConflict("orders", null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1) {
                    throw new IllegalStateException("order not saved");
                }
                AbstractHistoryItem.saveForOrder(db, order.getId(), order.getHistoryItems());
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return Single.just(order);
        } catch (RuntimeException e) {
            return Single.error(e);
        }
    }

    /**
     * The stored order whose order number or shipment number is the code, or that has it among
     * its barcodes (also one saved offline); letter case is ignored. Null when there is none.
     */
    public static OrderItem getByIdBarcode(String code) {
        if (TextUtils.isEmpty(code)) return null;
        Cursor cursor = DbHelper.db().rawQuery("SELECT json FROM orders WHERE order_number = ? COLLATE NOCASE"
                        + " OR shipment_number = ? COLLATE NOCASE OR instr(barcodes, ?) > 0"
                        + " OR id IN (SELECT order_id FROM barcodes WHERE barcode = ? COLLATE NOCASE) LIMIT 1",
                new String[]{code, code, "|" + code.toLowerCase(Locale.ROOT) + "|", code});
        try {
            return cursor.moveToFirst() ? GsonHolder.gson.fromJson(cursor.getString(0), OrderItem.class) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes the order with the id and its history at once; returns how many orders went.
     */
    public static int deleteById(Long id) {
        SQLiteDatabase db = DbHelper.db();
        AbstractHistoryItem.deleteForOrder(db, id);
        return db.delete("orders", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Deletes every stored order and returns how many there were.
     */
    public static int deleteAll() {
        return DbHelper.db().delete("orders", "1", null);
    }

    /**
     * The order's barcodes in lower case as "|a|b|", so that instr() finds whole barcodes.
     */
    private static String barcodeKey(OrderItem order) {
        StringBuilder key = new StringBuilder("|");
        if (order.getBarcodes() != null) {
            for (BarcodeItem barcode : order.getBarcodes()) {
                if (barcode.getBarcode() != null) {
                    key.append(barcode.getBarcode().toLowerCase(Locale.ROOT)).append('|');
                }
            }
        }
        return key.toString();
    }
}
