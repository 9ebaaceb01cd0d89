package com.honeywell.aidc;

import android.content.Context;

/**
 * Stand-in for the Honeywell AIDC SDK (com.honeywell.aidc), the scanner SDK of Honeywell's
 * devices, which is only had on those devices. There is no Honeywell scanner service here:
 * create never connects, so the callback is never called and no reader is ever made.
 */
public final class AidcManager {

    public interface CreatedCallback {
        void onCreated(AidcManager aidcManager);
    }

    private AidcManager() {
    }

    public static void create(Context context, CreatedCallback callback) {
    }

    public BarcodeReader createBarcodeReader() {
        return new BarcodeReader();
    }

    public void close() {
    }
}
