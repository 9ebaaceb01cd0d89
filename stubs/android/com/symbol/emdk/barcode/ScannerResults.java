package com.symbol.emdk.barcode;

/**
 * Stand-in for the Zebra EMDK's outcome of a read (see com.symbol.emdk.EMDKManager).
 */
public enum ScannerResults {
    SUCCESS
}
