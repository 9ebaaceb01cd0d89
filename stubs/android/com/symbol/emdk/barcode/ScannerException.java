package com.symbol.emdk.barcode;

/**
 * Stand-in for the Zebra EMDK's scanner failure (see com.symbol.emdk.EMDKManager).
 */
public class ScannerException extends Exception {

    public ScannerException(String message) {
        super(message);
    }
}
