package com.honeywell.aidc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Honeywell AIDC SDK's barcode reader (see AidcManager). The device has one scan
 * engine: the reader that claimed it last gets its reads, until it is released.
 * <p>
 * scan stands for the device's trigger and scan engine, and no app code calls it: whoever runs the
 * app (a test, or the host) calls it to hold a label under the scanner and press the trigger.
 */
public final class BarcodeReader {

    /** The symbology the engine reads every label as: Code 128, whose code id is "j". */
    private static final String CODE_128 = "j";

    private static BarcodeReader claimed;

    private final List<BarcodeListener> listeners = new CopyOnWriteArrayList<>();

    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    BarcodeReader() {
    }

    /**
     * The trigger pressed over a label: the claimed reader's listeners get the label's data, or a
     * failure when nothing is under the scanner (an empty label). Nothing happens while no reader
     * holds the scanner.
     */
    public static void scan(String label) {
        BarcodeReader reader = claimed;
        if (reader == null) return;
        for (BarcodeListener listener : reader.listeners) {
            if (label == null || label.isEmpty()) {
                listener.onFailureEvent(new BarcodeFailureEvent());
            } else {
                listener.onBarcodeEvent(new BarcodeReadEvent(label, CODE_128));
            }
        }
    }

    public void addBarcodeListener(BarcodeListener listener) {
        listeners.add(listener);
    }

    public void removeBarcodeListener(BarcodeListener listener) {
        listeners.remove(listener);
    }

    public void claim() throws ScannerUnavailableException {
        claimed = this;
    }

    public void release() {
        if (claimed == this) claimed = null;
    }

    public void close() {
        release();
        listeners.clear();
    }
}
