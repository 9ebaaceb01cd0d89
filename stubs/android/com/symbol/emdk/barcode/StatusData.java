package com.symbol.emdk.barcode;

/**
 * Stand-in for the Zebra EMDK's scanner state report (see com.symbol.emdk.EMDKManager).
 */
public class StatusData {

    public enum ScannerStates {
        IDLE,
        WAITING,
        SCANNING,
        DISABLED,
        ERROR
    }

    private final ScannerStates state;
    private final String friendlyName;

    StatusData(ScannerStates state, String friendlyName) {
        this.state = state;
        this.friendlyName = friendlyName;
    }

    public ScannerStates getState() {
        return state;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
