/*
 * Collects the barcodes of one order's pieces into the scanned list from typed input, the
 * keyboard's done action, a camera launcher or a scanner result, all passed through onCode. onCode
 * admits a code only after the order has loaded, and only when the code is new, belongs to the
 * order and still fits within the piece count. render then updates the count, the progress bar and
 * the Done button. The list survives recreation through the saved state, while the order itself is
 * fetched again on every creation.
 */
package com.miretor.wingdriver.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miretor.wingdriver.db.model.OrderItem;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.batch.BatchScannerActivity;
import com.miretor.wingdriver.utility.ScanResult;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.utility.scanner.ScanLauncher;
import com.thabit.driver.R;

import java.util.ArrayList;

import kotlin.Unit;

/**
 * Scans each piece of a multi-piece order, at pickup ("is_pickup") or at delivery. Extras:
 * "order_id" (Long). A piece is taken when its barcode is one of the order's barcodes (or, for an
 * order that has none yet, any barcode not scanned before). Once every piece is scanned, Done
 * returns RESULT_OK with the number of pieces scanned in "countScan".
 */
public class ScanMultiItemOrderActivity extends BaseActivity2 {

    private OrderItem order;
    /**
     * Trimmed codes in the order they were admitted; its size is the count returned on Done.
     */
    private final ArrayList<String> scanned = new ArrayList<>();

    private TextView tvCount;
    private TextView tvCodes;
    private EditText etCode;
    private Button btnDone;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_multi_item_order);
        setTitle(R.string.multi_scan_title);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvCount = findViewById(R.id.tvMultiScanCount);
        tvCodes = findViewById(R.id.tvMultiScanCodes);
        etCode = findViewById(R.id.etMultiScanCode);
        btnDone = findViewById(R.id.btnMultiScanDone);
        progressBar = findViewById(R.id.pbMultiScan);

        findViewById(R.id.btnMultiScanAdd).setOnClickListener(v -> addTyped());
        // The keyboard's done action adds the typed code just like the Add button does.
        etCode.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                addTyped();
                return true;
            }
            return false;
        });
        // The launcher's Kotlin callback must return Unit, hence Unit.INSTANCE.
        findViewById(R.id.btnMultiScanCamera).setOnClickListener(v -> ScanLauncher.launch(this, code -> {
            onCode(code);
            return Unit.INSTANCE;
        }));
        btnDone.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("countScan", scanned.size()));
            finish();
        });

        // Codes restored here were admitted before the recreation and are not checked again once
        // the order loads.
        if (savedInstanceState != null) {
            ArrayList<String> codes = savedInstanceState.getStringArrayList("scanned");
            if (codes != null) scanned.addAll(codes);
        }
        Long orderId = (Long) getIntent().getSerializableExtra("order_id");
        // Until this returns, order is null and onCode ignores every code. A failure closes the
        // screen, since no piece could be checked.
        new FetchOrderTask(this, apiClient, orderId) {
            @Override
            protected void onSuccess(OrderItem result) throws Exception {
                super.onSuccess(result);
                if (result == null) {
                    finish();
                    return;
                }
                order = result;
                render();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                showRequestError(e);
                finish();
            }
        }.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("scanned", scanned);
    }

    private void addTyped() {
        onCode(etCode.getText().toString());
        // The field is cleared even when the code is refused.
        etCode.setText(null);
    }

    private void onCode(String code) {
        // Blank codes are ignored without a message, and surrounding spaces are removed, so " A1 "
        // and "A1" count as one piece.
        if (order == null || code == null || TextUtils.isEmpty(code.trim())) return;
        code = code.trim();
        // Duplicates are matched ignoring case, so "a1" after "A1" is refused.
        for (String piece : scanned) {
            if (piece.equalsIgnoreCase(code)) {
                ToastUtils.showWarning(this, R.string.multi_scan_already);
                return;
            }
        }
        // An order without barcodes accepts any code that passed the duplicate check.
        boolean orderHasBarcodes = order.getBarcodes() != null && !order.getBarcodes().isEmpty();
        if (orderHasBarcodes && !order.isValidBarcode(code)) {
            ToastUtils.showError(this, R.string.multi_scan_not_this_order);
            return;
        }
        // A full order takes no more codes and gives no message: with 3 pieces and 3 scanned, a
        // fourth code is dropped.
        if (scanned.size() >= order.getPiece_count()) return;
        scanned.add(code);
        render();
    }

    private void render() {
        int pieces = order.getPiece_count();
        tvCount.setText(getString(R.string.multi_scan_count, scanned.size(), pieces));
        // The maximum is kept at 1 or more, so an order with zero pieces still gets a valid bar.
        progressBar.setMax(Math.max(pieces, 1));
        progressBar.setProgress(scanned.size());
        tvCodes.setText(TextUtils.join("\n", scanned));
        // With zero pieces Done is enabled at once; otherwise it is enabled only when every piece
        // is scanned.
        btnDone.setEnabled(scanned.size() >= pieces);
        // render runs only after the order has loaded, so Done is shown from then on.
        btnDone.setVisibility(View.VISIBLE);
    }

    /**
     * A camera scan (request 1) adds the piece read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ScanResult result = BatchScannerActivity.parseScanResult(requestCode, resultCode, data);
        if (result != null && !TextUtils.isEmpty(result.getContents())) {
            onCode(result.getContents());
        }
    }
}
