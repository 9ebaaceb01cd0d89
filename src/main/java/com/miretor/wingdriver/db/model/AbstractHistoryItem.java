package com.miretor.wingdriver.db.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.miretor.wingdriver.db.DbHelper;
import com.miretor.wingdriver.network.gson.GsonHolder;

import java.util.List;

/**
 * Local storage of history items, table history_items. An order's history is stored with the
 * order.
 */
public abstract class AbstractHistoryItem {

    /**
     * Replaces the stored history of one order with the given items.
     */
    static void saveForOrder(SQLiteDatabase db, Long orderId, List<HistoryItem> items) {
        deleteForOrder(db, orderId);
        if (items == null) return;
        for (HistoryItem item : items) {
            ContentValues values = new ContentValues();
            values.put("order_id", orderId);
            values.put("json", GsonHolder.gson.toJson(item));
            db.insert("history_items", null, values);
        }
    }

    static void deleteForOrder(SQLiteDatabase db, Long orderId) {
        db.delete("history_items", "order_id = ?", new String[]{String.valueOf(orderId)});
    }

    /**
     * Deletes every stored history item and returns how many there were.
     */
    public static int deleteAll() {
        return DbHelper.db().delete("history_items", "1", null);
    }
}
