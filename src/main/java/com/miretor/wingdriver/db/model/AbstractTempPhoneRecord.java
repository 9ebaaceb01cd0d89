package com.miretor.wingdriver.db.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.miretor.wingdriver.db.DbHelper;
import com.miretor.wingdriver.network.gson.GsonHolder;

import io.reactivex.Single;

/**
 * Local storage of calls being placed, table temp_phone_records.
 */
public abstract class AbstractTempPhoneRecord {

    /**
     * Writes the record at once, giving a new one its row id, and returns it as a finished Single
     * (an error Single if the write failed).
     */
    public static Single<TempPhoneRecord> save(TempPhoneRecord record) {
        try {
            ContentValues values = new ContentValues();
            values.put("id", record.id);
            values.put("order_id", record.getOrderId());
            values.put("json", GsonHolder.gson.toJson(record));
            long rowId = DbHelper.db().insertWithOnConflict("temp_phone_records", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId == -1) throw new IllegalStateException("phone record not saved");
            record.id = rowId;
            return Single.just(record);
        } catch (RuntimeException e) {
            return Single.error(e);
        }
    }

    /**
     * Deletes the stored row of the record at once and returns how many rows went.
     */
    public static int delete(TempPhoneRecord record) {
        return DbHelper.db().delete("temp_phone_records", "id = ?", new String[]{String.valueOf(record.id)});
    }
}
