package com.symbol.emdk.barcode;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Zebra EMDK's barcode feature (see com.symbol.emdk.EMDKManager, which never
 * hands one out here): it knows no scanner device.
 */
public class BarcodeManager {

    public enum ConnectionState {
        CONNECTED,
        DISCONNECTED
    }

    public interface ScannerConnectionListener {
        void onConnectionChange(ScannerInfo scannerInfo, ConnectionState connectionState);
    }

    /**
     * No scanner ever connects here, so the listener is never called.
     */
    public void addConnectionListener(ScannerConnectionListener listener) {
    }

    public List<ScannerInfo> getSupportedDevicesInfo() {
        return new ArrayList<>();
    }

    /**
     * The scanner of a supported device; there is none here.
     */
    public Scanner getDevice(ScannerInfo info) {
        return null;
    }
}
