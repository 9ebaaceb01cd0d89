package com.symbol.emdk;

import android.content.Context;

/**
 * Stand-in for the Zebra EMDK for Android (com.symbol.emdk), the SDK of Zebra's scanner devices,
 * which is only had on those devices. This is no Zebra device: getEMDKManager reports that the
 * feature is not supported and never opens a manager, so no listener is ever called.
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

    public static EMDKResults getEMDKManager(Context context, EMDKListener listener) {
        return new EMDKResults(EMDKResults.STATUS_CODE.FEATURE_NOT_SUPPORTED);
    }

    /**
     * The feature's manager, here none.
     */
    public Object getInstance(FEATURE_TYPE type) {
        return null;
    }

    public void release(FEATURE_TYPE type) {
    }

    public void release() {
    }
}
