package com.symbol.emdk.barcode;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Zebra EMDK's barcode feature (see com.symbol.emdk.EMDKManager): the device's one
 * built-in scanner, which is always connected.
 */
public class BarcodeManager {

    private static final ScannerInfo BUILT_IN = new ScannerInfo("2D Barcode Imager");

    public enum ConnectionState {
        CONNECTED,
        DISCONNECTED
    }

    public interface ScannerConnectionListener {
        void onConnectionChange(ScannerInfo scannerInfo, ConnectionState connectionState);
    }

    /**
     * The built-in scanner never connects or disconnects, so the listener is never called.
     */
    public void addConnectionListener(ScannerConnectionListener listener) {
    }

    public List<ScannerInfo> getSupportedDevicesInfo() {
        return Collections.singletonList(BUILT_IN);
    }

    public Scanner getDevice(ScannerInfo info) {
        return new Scanner(info.getFriendlyName());
    }
}
