package com.honeywell.aidc;

/**
 * Stand-in for the Honeywell AIDC SDK's barcode reader (see AidcManager, which never makes one
 * here): it can not be claimed, and it reads nothing.
 */
public final class BarcodeReader {

    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    BarcodeReader() {
    }

    public void addBarcodeListener(BarcodeListener listener) {
    }

    public void removeBarcodeListener(BarcodeListener listener) {
    }

    public void claim() throws ScannerUnavailableException {
        throw new ScannerUnavailableException("No Honeywell scanner on this device");
    }

    public void release() {
    }

    public void close() {
    }
}
