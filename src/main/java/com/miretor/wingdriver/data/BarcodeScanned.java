package com.miretor.wingdriver.data;

/**
 * One barcode of a multi-piece order in a batch scan, and whether it has been scanned.
 */
public class BarcodeScanned {

    private String barcodeNumber;
    private boolean scanned;

    public String getBarcodeNumber() {
        return barcodeNumber;
    }

    public void setBarcodeNumber(String barcodeNumber) {
        this.barcodeNumber = barcodeNumber;
    }

    public boolean isScanned() {
        return scanned;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }
}
