package com.honeywell.aidc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Honeywell AIDC SDK (com.honeywell.aidc), the scanner SDK of Honeywell's
 * devices, which is only had on those devices. It stands for such a device: the scanner service
 * answers create with a manager, whose reader reads the labels given to BarcodeReader.scan.
 */
public final class AidcManager {

    public interface CreatedCallback {
        void onCreated(AidcManager aidcManager);
    }

    private AidcManager() {
    }

    /**
     * Connects to the scanner service, which answers on the main thread once it is bound.
     */
    public static void create(Context context, CreatedCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCreated(new AidcManager()));
    }

    public BarcodeReader createBarcodeReader() {
        return new BarcodeReader();
    }

    public void close() {
    }
}
