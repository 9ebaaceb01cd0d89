package com.miretor.wingdriver.db.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miretor.wingdriver.db.DbHelper;
import com.miretor.wingdriver.network.gson.GsonHolder;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Local storage of signatures, table signatures, looked up by order and type.
 */
public abstract class AbstractSignatureItem {

    /**
     * Writes the item at once, giving a new one its row id, and returns it as a finished Single
     * (an error Single if the write failed).
     */
    public static Single<SignatureItem> save(SignatureItem item) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", item.id);
            values.put("order_id", item.getOrderId());
            values.put("type", item.getType());
            values.put("json", GsonHolder.gson.toJson(item));
            long rowId = DbHelper.db().insertWithOnConflict("signatures", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId == -1) throw new IllegalStateException("signature not saved");
            item.id = rowId;
            return Single.just(item);
        } catch (RuntimeException e) {
            return Single.error(e);
        }
    }

    /**
     * The latest signature of the order with the type, read when subscribed; empty when there is
     * none, so blockingFirst() then throws NoSuchElementException.
     */
    public static Observable<SignatureItem> getSignatureItemByOrderIdAndType(final Long orderId, final String type) {
        return Observable.defer(() -> {
            Cursor cursor = DbHelper.db().rawQuery("SELECT id, json FROM signatures WHERE order_id = ? AND type = ? ORDER BY id DESC LIMIT 1",
                    new String[]{String.valueOf(orderId), type});
            try {
                if (!cursor.moveToFirst()) return Observable.<SignatureItem>empty();
                SignatureItem item = GsonHolder.gson.fromJson(cursor.getString(1), SignatureItem.class);
                item.id = cursor.getLong(0);
                return Observable.just(item);
            } finally {
                cursor.close();
            }
        });
    }

    /**
     * Deletes the stored row of the item at once and returns how many rows went.
     */
    public static int delete(SignatureItem item) {
        return DbHelper.db().delete("signatures", "id = ?", new String[]{String.valueOf(item.id)});
    }
}
