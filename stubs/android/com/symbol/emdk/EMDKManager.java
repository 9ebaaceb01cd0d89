package com.symbol.emdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.symbol.emdk.barcode.BarcodeManager;

/**
 * Stand-in for the Zebra EMDK for Android (com.symbol.emdk), the SDK of Zebra's scanner devices,
 * which is only had on those devices. It stands for such a device with one built-in scanner:
 * getEMDKManager succeeds and opens a manager, whose barcode feature reads the labels given to
 * com.symbol.emdk.barcode.Scanner.scan.
 */
public class EMDKManager {

    public enum FEATURE_TYPE {
        BARCODE
    }

    public interface EMDKListener {
        void onOpened(EMDKManager emdkManager);

        void onClosed();
    }

    private EMDKManager() {
    }

    /**
     * Succeeds at once; the manager reaches the listener's onOpened later, on the main thread.
     */
    public static EMDKResults getEMDKManager(Context context, EMDKListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onOpened(new EMDKManager()));
        return new EMDKResults(EMDKResults.STATUS_CODE.SUCCESS);
    }

    /**
     * The feature's manager: the barcode feature is the only one.
     */
    public Object getInstance(FEATURE_TYPE type) {
        return new BarcodeManager();
    }

    public void release(FEATURE_TYPE type) {
    }

    public void release() {
    }
}
