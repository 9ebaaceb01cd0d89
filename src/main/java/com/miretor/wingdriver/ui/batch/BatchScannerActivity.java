/*
 * Camera scanning screen built on the ZXing embedded CaptureManager and DecoratedBarcodeView: the
 * manager reads its settings from the launching intent, decodes, and returns the result as an
 * intent. This activity forwards its lifecycle and key events to the manager. The static
 * parseScanResult turns such a result intent into a ScanResult for the calling screen.
 */
package com.miretor.wingdriver.ui.batch;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.widget.Toolbar;

import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.utility.ScanResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.thabit.driver.R;

public class BatchScannerActivity extends BaseActivity2 {

    public static ScanResult parseScanResult(int requestCode, int resultCode, Intent data) {
        // Request codes other than 1 and 2 and any result other than RESULT_OK give null; an OK
        // result is expected to carry a data intent.
        if (requestCode != 1 && requestCode != 2)
            return null;
        if (resultCode == RESULT_OK) {
            Integer orientation = null;
            // Integer.MIN_VALUE marks a missing orientation extra, which becomes a null
            // orientation rather than a number.
            int oriInt = data.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
            if (oriInt != Integer.MIN_VALUE) {
                orientation = oriInt;
            }
            return new ScanResult(
                    data.getStringExtra("SCAN_RESULT"),
                    data.getStringExtra("SCAN_RESULT_FORMAT"),
                    data.getByteArrayExtra("SCAN_RESULT_BYTES"),
                    orientation,
                    data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL"),
                    data.getStringExtra("SCAN_RESULT_IMAGE_PATH")
            );
        }
        return null;
    }

    private DecoratedBarcodeView barcodeScannerView;
    private CaptureManager capture;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_appcompat);
        Toolbar toolbar = findViewById(R.id.screen_default_toolbar);
        toolbar.setTitle(getString(R.string.scan_barcode));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_icon);
        }
        setSupportProgressBarIndeterminateVisibility(false);
        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
        capture = new CaptureManager(this, barcodeScannerView);
        // Settings from the intent and any saved state are applied before decode starts reading
        // from the camera.
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets key presses first; keys it does not use go to the default
        // handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarding pause and resume lets the manager stop and restart the camera along with the
        // screen.
        capture.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow acts like the back key.
        onBackPressed();
        return true;
    }
}
