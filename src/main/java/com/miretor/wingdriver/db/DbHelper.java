package com.miretor.wingdriver.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miretor.wingdriver.App;

/**
 * The app's local SQLite database. Each table keeps the columns its lookups need and the row's
 * Gson form in json.
 */
public class DbHelper extends SQLiteOpenHelper {

    private static final String NAME = "driver.db";
    private static final int VERSION = 1;

    private static DbHelper instance;

    private DbHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    /**
     * The writable database of the one helper.
     */
    public static synchronized SQLiteDatabase db() {
        if (instance == null) {
            instance = new DbHelper(App.getAppContext());
        }
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // orders.barcodes holds the order's barcodes in lower case as "|a|b|".
        db.execSQL("CREATE TABLE orders (id INTEGER PRIMARY KEY, order_number TEXT, shipment_number TEXT, barcodes TEXT, json TEXT NOT NULL)");
        db.execSQL("CREATE TABLE history_items (row_id INTEGER PRIMARY KEY AUTOINCREMENT, order_id INTEGER, json TEXT NOT NULL)");
        db.execSQL("CREATE TABLE signatures (id INTEGER PRIMARY KEY AUTOINCREMENT, order_id INTEGER, type TEXT, json TEXT NOT NULL)");
        db.execSQL("CREATE TABLE barcodes (id INTEGER PRIMARY KEY AUTOINCREMENT, order_id INTEGER, barcode TEXT, json TEXT NOT NULL)");
        db.execSQL("CREATE TABLE temp_phone_records (id INTEGER PRIMARY KEY AUTOINCREMENT, order_id INTEGER, json TEXT NOT NULL)");
    }

    /**
     * The local rows are a cache of the server's, so an upgrade starts empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : new String[]{"orders", "history_items", "signatures", "barcodes", "temp_phone_records"}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
