package com.miretor.wingdriver.ui;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.miretor.wingdriver.ui.scanner.ScannerChooserDialog;
import com.miretor.wingdriver.ui.user.SmsStatusTask;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.ToastUtils;
import com.thabit.driver.R;

/**
 * The driver's settings: SMS notifications (kept on the server) and the scanner to scan with.
 */
public class SettingsActivity extends BaseActivity2 {

    /** The scanner types AppPreferences keeps (the values ScanLauncher reads). */
    private static final String SCANNER_BARCODE = "Barcode scanner";
    private static final String SCANNER_CAMERA = "Camera";

    private SwitchCompat sms;
    private TextView scannerType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.menu_settings);
        sms = findViewById(R.id.switch_sms);
        sms.setChecked(AppPreferences.getSmsStatus());
        sms.setOnClickListener(v -> sendSmsStatus(sms.isChecked()));
        scannerType = findViewById(R.id.tv_scanner_type);
        showScannerType();
        findViewById(R.id.row_scanner).setOnClickListener(v -> chooseScanner());
    }

    private void sendSmsStatus(boolean enabled) {
        new SmsStatusTask(this, apiClient, enabled) {
            @Override
            protected void onSuccess(Boolean done) {
                if (done) {
                    AppPreferences.setSmsStatus(enabled);
                } else {
                    sms.setChecked(!enabled);
                    ToastUtils.showError(SettingsActivity.this, R.string.error);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                sms.setChecked(!enabled);
                showRequestError(e);
            }
        }.start();
    }

    private void chooseScanner() {
        ScannerChooserDialog.Companion.show(this).setListener(new ScannerChooserDialog.ScannerChooserListener() {
            @Override
            public void onBarcodeScannerSelected() {
                AppPreferences.setScannerType(SCANNER_BARCODE);
                showScannerType();
            }

            @Override
            public void onCameraSelected() {
                AppPreferences.setScannerType(SCANNER_CAMERA);
                showScannerType();
            }
        });
    }

    private void showScannerType() {
        String type = AppPreferences.getScannerType();
        scannerType.setText(SCANNER_BARCODE.equals(type) ? R.string.scanner_barcode
                : SCANNER_CAMERA.equals(type) ? R.string.scanner_camera : R.string.scanner_not_selected);
    }
}
