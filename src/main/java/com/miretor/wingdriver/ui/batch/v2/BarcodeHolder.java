/*
 * Wraps a single barcode string in a holder object whose value can be changed later.
 */
package com.miretor.wingdriver.ui.batch.v2;

public class BarcodeHolder {

    public String barcode = "";

    public BarcodeHolder(String barcode) {
        this.barcode = barcode;
    }
}
