package com.symbol.emdk.barcode;

/**
 * Stand-in for the Zebra EMDK's description of a scanner device (see com.symbol.emdk.EMDKManager).
 */
public class ScannerInfo {

    private final String friendlyName;

    ScannerInfo(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
