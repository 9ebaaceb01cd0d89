package com.honeywell.aidc;

/**
 * Stand-in for the Honeywell AIDC SDK's read of one barcode (see AidcManager): the decoded text
 * and the code id of its symbology.
 */
public class BarcodeReadEvent {

    private final String barcodeData;
    private final String codeId;

    BarcodeReadEvent(String barcodeData, String codeId) {
        this.barcodeData = barcodeData;
        this.codeId = codeId;
    }

    public String getBarcodeData() {
        return barcodeData;
    }

    public String getCodeId() {
        return codeId;
    }
}
