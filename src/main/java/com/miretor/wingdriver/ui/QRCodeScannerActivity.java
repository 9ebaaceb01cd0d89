package com.miretor.wingdriver.ui;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;


import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.miretor.wingdriver.data.SelectItem;
import com.miretor.wingdriver.utility.AccountTask;
import com.miretor.wingdriver.utility.ToastUtils;
import com.thabit.driver.R;

/**
 * Checks the driver in at a warehouse: the camera reads the warehouse's QR code, which holds its
 * id, and the check-in is sent to the server.
 */
public class QRCodeScannerActivity extends BaseActivity2 {

    private DecoratedBarcodeView barcodeView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, QRCodeScannerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.check_in_warehouse);
        barcodeView = findViewById(R.id.barcode_view);
        barcodeView.setStatusText(getString(R.string.scan_warehouse_qr));
        scan();
    }

    private void scan() {
        barcodeView.decodeSingle(result -> checkIn(result.getText()));
    }

    /**
     * Checks the driver in at the warehouse of the code read; a failure lets the driver scan again.
     */
    void checkIn(String warehouseId) {
        new AccountTask<SelectItem>(this) {
            @Override
            protected SelectItem runInBackground(Account account) throws Exception {
                return apiClient.driverCheckInToWarehouse(warehouseId);
            }

            @Override
            protected void onSuccess(SelectItem warehouse) {
                ToastUtils.showMessage(QRCodeScannerActivity.this, getString(R.string.checked_in_at, warehouse.getName()));
                finish();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                showRequestError(e);
                scan();
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        barcodeView.pause();
        super.onPause();
    }
}
