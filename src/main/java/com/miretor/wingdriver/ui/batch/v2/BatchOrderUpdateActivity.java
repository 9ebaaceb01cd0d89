/*
 * A menu screen for batch status changes in which every button opens BatchOrderUpdateScanActivity
 * with its own status string and the "NORMAL" operation. The buttons differ only in that string.
 * The screen also empties the static BatchOrderUpdateScanActivity.selectedOrders in onCreate,
 * onStart and onRestart, so each scan session started from here, or resumed after returning here,
 * begins with no selected orders. The up arrow closes the screen. The scanner-related fields and
 * the list, photo, signature, adapter and status fields are declared but not read in the code
 * here.
 */
package com.miretor.wingdriver.ui.batch.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miretor.wingdriver.data.OrderNumberItem;
import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.batch.OrderNumberAdapter;
import com.miretor.wingdriver.utility.AuthCallback;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerInfo;
import com.thabit.driver.R;

import java.util.ArrayList;
import java.util.List;

public class BatchOrderUpdateActivity extends BaseActivity2 implements AuthCallback {

    private List<OrderNumberItem> list;
    private Long photoId;
    private Long signatureId;
    private OrderNumberAdapter adapter;
    private OrderStatus orderStatus;
    @BindView(R.id.btnPickup)
    Button btnPickup;
    @BindView(R.id.btnDelivery)
    Button btnDelivery;
    @BindView(R.id.btnArrived)
    Button btnArrived;
    @BindView(R.id.btnSendToCustom)
    Button btnSendToCustom;
    @BindView(R.id.btnReturnedToCustom)
    Button btnReturnedToCustom;
    @BindView(R.id.btnHoldByCustom)
    Button btnHoldByCustom;
    @BindView(R.id.btnDutyDeclined)
    Button btnDutyDeclined;

    private EMDKManager emdkManager = null;
    private BarcodeManager barcodeManager = null;
    private Scanner scanner = null;
    private List<ScannerInfo> deviceList = null;

    private boolean bSoftTriggerSelected = false;
    private boolean bDecoderSettingsChanged = false;
    private boolean bExtScannerDisconnected = false;
    /**
     * A plain object that serves as a monitor, with no lock held in the code here.
     */
    private final Object lock = new Object();
    private int scannerIndex = 0;
    private String statusString = "";

    /**
     * Opens this screen itself, with OPERATION set to "NORMAL" and no status extra.
     */
    public static void startNormal(Context context) {
        Intent intent = new Intent(context, BatchOrderUpdateActivity.class);
        intent.putExtra("OPERATION", "NORMAL");
        context.startActivity(intent);
    }

    /**
     * Starts the scan screen, not this one. The status travels under the "status" extra, and
     * OPERATION is always "NORMAL".
     */
    public static void startScanWithStatus(Context context, String status) {
        Intent intent = new Intent(context, BatchOrderUpdateScanActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("OPERATION", "NORMAL");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_update);
        // Binding must follow setContentView, because the button fields are looked up in the
        // layout just set.
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.screen_default_toolbar);
        setSupportActionBar(toolbar);
        // onStart, which follows onCreate, repeats this reset, so on first launch the list is
        // replaced twice.
        BatchOrderUpdateScanActivity.selectedOrders = new ArrayList<>();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.batch_update);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_icon);
        }
        //status bar color
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }

        // Each listener passes one fixed uppercase status literal, spaces included, to
        // startScanWithStatus.
        btnPickup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScanWithStatus(BatchOrderUpdateActivity.this, "PICKUP");
            }
        });

        btnDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScanWithStatus(BatchOrderUpdateActivity.this, "DELIVERY");
            }
        });

        btnArrived.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScanWithStatus(BatchOrderUpdateActivity.this, "ARRIVED");
            }
        });

        btnSendToCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScanWithStatus(BatchOrderUpdateActivity.this, "SEND TO CUSTOM");
            }
        });

        btnReturnedToCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The status sent by this button is "RELEASED BY CUSTOMS", not "RETURNED TO
                // CUSTOM".
                startScanWithStatus(BatchOrderUpdateActivity.this, "RELEASED BY CUSTOMS");
            }
        });

        btnHoldByCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScanWithStatus(BatchOrderUpdateActivity.this, "HOLD BY CUSTOM");
            }
        });

        btnDutyDeclined.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startScanWithStatus(BatchOrderUpdateActivity.this, "DUTY DECLINED");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the menu show, and no menu items are inflated here.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes the screen instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from the scan screen starts a new selection rather than keeping orders
        // chosen there.
        BatchOrderUpdateScanActivity.selectedOrders = new ArrayList<>();
    }

    @Override
    protected void onStart() {
        super.onStart();
        BatchOrderUpdateScanActivity.selectedOrders = new ArrayList<>();

    }
}
