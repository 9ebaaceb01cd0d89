package com.miretor.wingdriver.data;

import java.util.List;

/**
 * One scanned order of a batch update. notScannedCount holds the order's total barcode count;
 * updated is null until the batch result is known. A scanned row starts checked.
 */
public class OrderNumberItem {

    public String number;
    public String barcodeNumber;
    public int scannedCount;
    public int notScannedCount;
    public Boolean updated;
    public List<BarcodeScanned> barcodes;
    public boolean isCheckMark = true;

    public String getNumber() {
        return number;
    }

    public List<BarcodeScanned> getBarcodes() {
        return barcodes;
    }

    public void setBarcodes(List<BarcodeScanned> barcodes) {
        this.barcodes = barcodes;
    }

    public void setScannedCount(int scannedCount) {
        this.scannedCount = scannedCount;
    }

    public boolean getCheckMark() {
        return isCheckMark;
    }

    public void setCheckMark(boolean checkMark) {
        isCheckMark = checkMark;
    }
}
