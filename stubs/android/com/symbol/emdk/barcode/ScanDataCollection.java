package com.symbol.emdk.barcode;

import java.util.ArrayList;

/**
 * Stand-in for the Zebra EMDK's reads of one scan (see com.symbol.emdk.EMDKManager): its outcome
 * and the decoded barcodes.
 */
public class ScanDataCollection {

    private final ScannerResults result;
    private final ArrayList<ScanData> scanData;

    ScanDataCollection(ScannerResults result, ArrayList<ScanData> scanData) {
        this.result = result;
        this.scanData = scanData;
    }

    public ScannerResults getResult() {
        return result;
    }

    public ArrayList<ScanData> getScanData() {
        return scanData;
    }

    public static class ScanData {

        private final String data;

        ScanData(String data) {
            this.data = data;
        }

        public String getData() {
            return data;
        }
    }
}
