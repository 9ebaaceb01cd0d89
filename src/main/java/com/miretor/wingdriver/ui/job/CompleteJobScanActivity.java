/*
 * Runs the pickup-scan screen for one job: the driver scans or types the order numbers of the
 * job's orders, each match is marked picked up, and then they either report a failure with a
 * reason or go on to the signature step. Scan input comes from three sources: the camera fragment
 * (onBarcodeScanned), a hardware scanner through the EMDK callbacks (onData), or the AWB text
 * field. All three feed handleScanInput and then handleScannedOrder. Two lists stay in step:
 * scannedOrderList holds the matched OrderItem objects for display and payment, and orderDTOList
 * holds one status record per order, which is handed to the reason dialog or the signature screen.
 * Before the signature screen opens, confirmReceivePayment may ask the driver to collect unpaid
 * cash service charges from senders.
 */
package com.miretor.wingdriver.ui.job;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.data.ChargeType;
import com.miretor.wingdriver.data.CourierType;
import com.miretor.wingdriver.data.JobRefresh;
import com.miretor.wingdriver.data.OrderJobStatusDTO;
import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.data.PaymentDoneByType;
import com.miretor.wingdriver.data.PaymentType;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.db.model.ChargeItem;
import com.miretor.wingdriver.db.model.Currency;
import com.miretor.wingdriver.db.model.OrderItem;
import com.miretor.wingdriver.db.model.ReceiveChargeItem;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.transfer.BarcodeReaderFragment;
import com.miretor.wingdriver.utility.FontUtils;
import com.miretor.wingdriver.utility.ViewUtils;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.PermissionUtils;
import com.miretor.wingdriver.utility.SimpleTextWatcher;
import com.miretor.wingdriver.utility.ToastUtils;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.EMDKResults;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.ScanDataCollection;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerConfig;
import com.symbol.emdk.barcode.ScannerException;
import com.symbol.emdk.barcode.ScannerInfo;
import com.symbol.emdk.barcode.ScannerResults;
import com.symbol.emdk.barcode.StatusData;
import com.thabit.driver.R;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Acts as its own listener for EMDK manager lifecycle, scanner data, scanner status, external
 * scanner connection changes and camera barcode events, so all scan sources end up in the same
 * handling path.
 */
public class CompleteJobScanActivity extends BaseActivity2 implements EMDKManager.EMDKListener, Scanner.DataListener, Scanner.StatusListener, BarcodeManager.ScannerConnectionListener, BarcodeReaderFragment.OnBarcodeListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvOrderCount)
    TextView tvOrderCount;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.fab_sign)
    FloatingActionButton fab_sign;
    @BindView(R.id.failed_layout)
    LinearLayout failedLayout;
    @BindView(R.id.not_scan_text)
    TextView textNotScanned;
    @BindView(R.id.fail_button)
    Button failedButton;
    @BindView(R.id.orderListLayout)
    LinearLayout orderListLayout;
    @BindView(R.id.card_awb)
    CardView cardAwb;
    @BindView(R.id.et_awb)
    EditText etAwb;
    @BindView(R.id.cameraLayout)
    RelativeLayout cameraLayout;
    @BindView(R.id.scannerLayout)
    View scannerLayout;

    /**
     * Sentinel value that handleScanInput treats as a reset of the counter and buttons rather than
     * as an order to look up; onCreate passes it once to draw the initial "0 of N" state.
     */
    private static String defaultOrderNumber = "0000000000";
    /**
     * Stays null unless camera permission is granted and initBarcodeReader runs, which is why
     * every use of it below is null-checked.
     */
    private BarcodeReaderFragment barcodeReader2;

    private LinearLayoutManager layoutManager;
    /**
     * Every order of the job; scanned numbers are matched against this list, and its size is the
     * "N" in the scanned-count text.
     */
    private List<OrderItem> orderList;

    // Assign the EMDKManager object that you get from the onOpened override function.
    private EMDKManager emdkManager = null;

    // Assign the BarcodeManager object that you get from the EMDKManager object.
    private BarcodeManager barcodeManager = null;

    // Assign the Scanner object that you get from the BarcodeManager object.
    private Scanner scanner = null;
    /**
     * Supported scanner devices reported by the BarcodeManager; initScanner uses the entry at
     * scannerIndex, and onConnectionChange compares its friendly name with the device whose
     * connection changed.
     */
    private List<ScannerInfo> deviceList = null;
    /**
     * When true, the next IDLE status switches the trigger to SOFT_ONCE for a single read and then
     * clears itself; otherwise the hardware trigger is used.
     */
    private boolean bSoftTriggerSelected = false;
    /**
     * Checked on IDLE so decoder settings are applied only while the scanner is idle, then reset.
     */
    private boolean bDecoderSettingsChanged = false;
    /**
     * Set while the selected external scanner is disconnected, so onStatus does not start a read
     * on a device that is gone.
     */
    private boolean bExtScannerDisconnected = false;

    /**
     * Serialises initScanner and disableScanner when they are called from connection-change
     * callbacks.
     */
    private final Object lock = new Object();
    /**
     * Always 0 in the shown code, so the first supported device is the one that gets enabled.
     */
    private int scannerIndex = 0;
    /**
     * Last status text from onStatus; it is reused as a prefix when logging a connection change
     * for a different device.
     */
    private String statusString = "";
    /**
     * Orders matched so far, in scan order; an order number appears here at most once because
     * handleScannedOrder rejects repeats.
     */
    private List<OrderItem> scannedOrderList = new ArrayList<>();
    /**
     * One DTO per job order, created with scanned=false in onCreate and updated by
     * markOrderPickedUp; it is the data passed on to ReasonListDialog and
     * PickupSignatureJobActivity.
     */
    private ArrayList<OrderJobStatusDTO> orderDTOList;

    private void initBarcodeReader() {
        // Looks up the camera scanning fragment declared in the layout; it is called only after
        // the needed permissions are confirmed or granted.
        barcodeReader2 = (BarcodeReaderFragment) getSupportFragmentManager().findFragmentById(R.id.barcode_scanner);
    }

    @Override
    public void onBarcodeScanned(Barcode barcode) {
        if (barcodeReader2 != null) {
            barcodeReader2.notifyScanned();
        }
        String displayValue = barcode.displayValue;
        if (barcodeReader2 != null) {
            barcodeReader2.pauseScanning();
        }
        handleScanInput(displayValue);
    }

    @Override
    public void onCameraStopped() {

    }

    @Override
    public void onBarcodesDetected(List<Barcode> barcodes) {

    }

    /**
     * Single-slot hand-off for passing an order list into this activity without putting it in the
     * Intent; the caller sets it before starting the activity.
     */
    public enum OrderDataHolder {
        INSTANCE;


        private List<OrderItem> mObjectList;

        /**
         * Returns the stored list and clears the slot, so only the first read gets the data and
         * hasData is false afterwards.
         */
        public static List<OrderItem> getData() {
            List<OrderItem> orderList = INSTANCE.mObjectList;
            INSTANCE.mObjectList = null;
            return orderList;
        }

        public static boolean hasData() {
            return INSTANCE.mObjectList != null;
        }

        public static void setData(List<OrderItem> data) {
            INSTANCE.mObjectList = data;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complate_job_scan_view);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        // obtain ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_icon);
        }
        setupToolbar(false);
        FontUtils.applyFont("fonts/Blogger_Sans.otf", tvOrderCount);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        orderList = new ArrayList<>();
        scannedOrderList = new ArrayList<>();
        orderDTOList = new ArrayList<>();

        // Without an Intent there is no job id or mode, so the screen stays in its empty initial
        // state.
        if (getIntent() == null) {
            return;
        }
        Long jobId = getIntent().getLongExtra("jobId", 0L);
        boolean isBarcode = getIntent().getBooleanExtra("laserScan", false);

        // Orders handed over through OrderDataHolder take priority; reading them also clears the
        // holder.
        if (OrderDataHolder.hasData()) {
            orderList = OrderDataHolder.getData();
        }

        // A job id of 0 means the extra was missing, and the loader below needs a real id.
        if (jobId == 0) {
            return;
        }

        // Falls back to loading the job's orders when none were handed over (as after the screen
        // is turned); once they are loaded, the screen starts again with them handed over. The
        // loader closes the screen if loading fails.
        if (orderList == null || orderList.size() == 0) {
            new OrderListLoader(this, apiClient, jobId) {
                @Override
                protected void onSuccess(ArrayList<OrderItem> jobList) throws Exception {
                    super.onSuccess(jobList);
                    orderList = jobList;
                    if (orderList.size() > 0) {
                        OrderDataHolder.setData(orderList);
                        recreate();
                    }
                }

                @Override
                protected void onException(@NonNull Exception e) throws RuntimeException {
                    super.onException(e);
                    finish();
                }
            }.loadJobItems();

        }
        // The DTO list, the click handlers and the input mode are set up only when orders are
        // present; with an empty list the screen stays without actions.
        if (orderList.size() > 0) {
            Double totalAmount = 0.0;
            for (OrderItem orderItem : orderList) {
                totalAmount += orderItem.getAmount().doubleValue();
                // Every order starts as not scanned and keeps its current status;
                // markOrderPickedUp changes both fields when the order is matched.
                OrderJobStatusDTO orderJobStatusDTO = new OrderJobStatusDTO();
                orderJobStatusDTO.setOrderNumber(orderItem.getOrderNumber());
                orderJobStatusDTO.setOrderId(orderItem.getId());
                orderJobStatusDTO.setStatus(orderItem.getStatus());
                orderJobStatusDTO.setScanned(false);
                orderDTOList.add(orderJobStatusDTO);
            }


            fab_sign.setOnClickListener(this::onFabSignClick);
            failedButton.setOnClickListener(this::onFailedButtonClick);

            // Shows "0 of N", hides the sign button and shows the failed layout before anything is
            // scanned.
            handleScanInput(defaultOrderNumber);

            // The "laserScan" extra chooses the mode: camera mode hides the AWB card and goes
            // through the permission check, while laser mode opens EMDK and takes input from the
            // hardware scanner or the AWB field.
            if (!isBarcode) {
                ViewUtils.setGone(cardAwb, true);
                checkPermissions();
            } else {
                try {
                    // EMDK delivers the manager later through onOpened; a status other than
                    // SUCCESS means the scanner cannot be used here, so the screen closes.
                    EMDKResults results = EMDKManager.getEMDKManager(getApplicationContext(), this);
                    if (results.statusCode != EMDKResults.STATUS_CODE.SUCCESS) {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(getSupportFragmentManager().findFragmentById(R.id.barcode_scanner)).commit();

                ViewUtils.setGone(scannerLayout, true);
                ViewUtils.setEnabled(etAwb, true);
                // The camera container is set to wrap its content so it shrinks to the remaining
                // AWB input instead of keeping a camera-sized height.
                cameraLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                etAwb.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        super.afterTextChanged(editable);
                        String trackNumber = editable.toString();
                        // Input of 11 characters or fewer is ignored, so lookup starts only when
                        // the text reaches 12 characters; for example, typing a 12-character
                        // number triggers the lookup on the last keystroke.
                        if (TextUtils.isEmpty(trackNumber) || trackNumber.length() <= 11) {
                            return;
                        }
                        handleScanInput(trackNumber);
                        // Clearing the field fires this watcher again with empty text, which the
                        // length check above turns into a no-op.
                        etAwb.setText("");
                    }
                });
            }


        }


    }

    private void onFabSignClick(View v) {
        // The sign button is the only way into payment confirmation; it becomes visible only after
        // at least one order has been matched.
        confirmReceivePayment(getResources().getString(R.string.confirm_payment_receive));
    }

    private void onFailedButtonClick(View v) {
        showFailedDialog();
    }


    /**
     * Confirming the failure dialog does not close this screen; the reason list dialog opened next
     * handles that.
     */
    private void onFailedDialogConfirm(MaterialDialog dialog, DialogAction action) {
        showReasonList();
    }

    /**
     * Announces a JobRefresh on the default EventBus so other screens can reload the job, then
     * closes this screen.
     */
    private void onReasonSubmitted(MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
        EventBus.getDefault().post(new JobRefresh());
        finish();
    }

    /**
     * The dialog is dismissed before moving on; the charge items passed in are the ones built by
     * confirmReceivePayment.
     */
    private void onReceiveConfirmed(List<ReceiveChargeItem> receiveChargeItemList, MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
        saveReceiveCharges(receiveChargeItemList);
    }


    /**
     * Looks up an order number case-insensitively in orderList; a first match is marked picked up
     * and added to scannedOrderList, a repeat shows the already-scanned toast and an unknown number
     * shows the not-found toast. Each path resumes camera scanning.
     */
    private void handleScannedOrder(String orderNumber) {
        if (TextUtils.isEmpty(orderNumber)) {
            showNotFoundToast();
            if (barcodeReader2 != null) {
                barcodeReader2.resumeScanning();
            }
            return;
        }

        boolean isFound = false;

        // Stops at the first order whose number matches, so if two orders share a number only the
        // first can ever be scanned.
        for (OrderItem orderItem : orderList) {
            if (orderNumber.equalsIgnoreCase(orderItem.getOrderNumber())) {
                isFound = true;

                if (scannedOrderList.size() > 0) {

                    boolean isScanned = false;
                    // A repeat scan exits early, which leaves the counter and the list unchanged.
                    for (OrderItem scannedItem : scannedOrderList) {
                        if (scannedItem.getOrderNumber().equalsIgnoreCase(orderNumber)) {
                            isScanned = true;
                            showAlreadyScannedToast();
                            if (barcodeReader2 != null) {
                                barcodeReader2.resumeScanning();
                            }
                            break;
                        }
                    }

                    if (!isScanned) {
                        showScanOkToast();
                        // The status is changed on the shared OrderItem and on its DTO, so the
                        // list shown here and the data passed on agree.
                        orderItem.setStatus(OrderStatus.PICKED_UP);
                        markOrderPickedUp(orderItem.getOrderNumber());
                        scannedOrderList.add(orderItem);
                    } else {
                        return;
                    }
                } else {
                    orderItem.setStatus(OrderStatus.PICKED_UP);
                    markOrderPickedUp(orderItem.getOrderNumber());
                    showScanOkToast();
                    scannedOrderList.add(orderItem);
                }
                break;
            }
        }
        if (!isFound) {
            showNotFoundToast();
            if (barcodeReader2 != null) {
                barcodeReader2.resumeScanning();
            }
            return;
        }
        // The counter is rebuilt from the two list sizes; for example, after the second distinct
        // match in a five-order job it shows 2 of 5.
        tvOrderCount.setText(String.format(getResources().getString(R.string.scanned_count), String.valueOf(scannedOrderList.size()), String.valueOf(orderList.size())));
        // After the first successful match the sign button appears and the failed-pickup area is
        // hidden, so a partial pickup can no longer be reported as failed from this screen.
        ViewUtils.setGone(fab_sign, false);
        failedLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // A new adapter and layout manager are set after every successful scan, which redraws the
        // whole scanned list rather than updating one row.
        ScannedOrderAdapter adapter = new ScannedOrderAdapter(scannedOrderList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        if (barcodeReader2 != null) {
            barcodeReader2.resumeScanning();
        }

    }

    private void markOrderPickedUp(String orderNumber) {
        // Updates only the first DTO whose number matches case-insensitively; an unknown number
        // leaves the list unchanged.
        for (int i = 0; i < orderDTOList.size(); i++) {
            if (orderNumber.equalsIgnoreCase(orderDTOList.get(i).getOrderNumber())) {
                orderDTOList.get(i).setStatus(OrderStatus.PICKED_UP);
                orderDTOList.get(i).setScanned(true);
                return;
            }
        }
    }

    /**
     * The confirm button leads to the reason list; cancel only dismisses the dialog and the screen
     * stays as it is.
     */
    private void showFailedDialog() {
        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(this);
        materialDialog.title(R.string.failed_alert_dialog_title);
        materialDialog.titleGravity(GravityEnum.CENTER);
        materialDialog.titleColor(ContextCompat.getColor(this, R.color.text_color));
        materialDialog.content(R.string.failed_alert_dialog_desc);
        materialDialog.positiveText(R.string.fail_button);
        materialDialog.positiveColor(Color.RED);
        materialDialog.negativeColor(Color.parseColor("#7f8080"));
        materialDialog.negativeText(R.string.cancel_upper);
        materialDialog.onPositive((dialog, which) -> {
            onFailedDialogConfirm(dialog, which);
        });
        materialDialog.onNegative((dialog, which) -> dialog.dismiss());
        materialDialog.build().show();
    }

    /**
     * The current scanned flags and statuses in orderDTOList go with the reasons; "closeActivity"
     * asks the dialog to close this screen after a reason is submitted.
     */
    private void showReasonList() {
        Bundle args = new Bundle();
        args.putSerializable("orderList", orderDTOList);
        args.putBoolean("showCancelButton", true);
        args.putBoolean("closeActivity", true);
        ReasonListDialog reasonListDialog = new ReasonListDialog();
        reasonListDialog.setArguments(args);
        reasonListDialog.show(getSupportFragmentManager(), "reason_list_dialog");
    }

    /**
     * Passes the number of scanned orders and every DTO with its scanned flag to the signature
     * screen, then finishes so going back does not return to scanning.
     */
    private void openPickupSignature() {
        Intent intent = new Intent(this, PickupSignatureJobActivity.class);
        intent.putExtra("order_scan_count", scannedOrderList.size());
        intent.putExtra("orderDTOList", orderDTOList);
        startActivity(intent);
        finish();
    }

    /**
     * Releases only the barcode feature and keeps emdkManager, so onResume can get the
     * BarcodeManager again from the same manager.
     */
    private void releaseEmdkManager() {
        // Clean up the objects created by EMDK manager
        if (emdkManager != null) {
            emdkManager.release(EMDKManager.FEATURE_TYPE.BARCODE);
        }
    }

    /**
     * The reference is cleared even when disable or release throws, so initScanner will always try
     * to get a new device.
     */
    private void disableScanner() {
        if (scanner != null) {
            try {
                scanner.disable();
                scanner.release();
            } catch (Exception e) {
                logScannerStatus(e.getMessage());
            }
            scanner = null;
        }
    }

    private void loadSupportedDevices() {
        // Get supported devices
        if (barcodeManager != null) {
            deviceList = barcodeManager.getSupportedDevicesInfo();
        }
    }

    /**
     * Registers this activity for connection changes so external scanners can be enabled or
     * disabled as they come and go.
     */
    private void initBarcodeManager() {
        // Get the feature object such as BarcodeManager object for accessing the feature.
        barcodeManager = (BarcodeManager) this.emdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);

        // Add external scanner connection listener.
        if (barcodeManager != null) {
            barcodeManager.addConnectionListener(this);
        }
    }

    /**
     * Does nothing when a scanner already exists; otherwise it takes the device at scannerIndex,
     * attaches the data and status listeners, and enables it. A failed enable is logged and the
     * half-set-up scanner is torn down.
     */
    private void initScanner() {

        if (scanner == null) {
            // Supply device index of a scanner that one wishes to use
            if ((deviceList != null) && (deviceList.size() != 0)) {
                if (barcodeManager != null)
                    scanner = barcodeManager.getDevice(deviceList.get(scannerIndex));
            } else {
                logScannerStatus("Failed to get the specified scanner device! Please close and restart the application.");
                return;
            }

            if (scanner != null) {
                // Implement the DataListener interface and pass the pointer of this object to get the data callbacks.
                scanner.addDataListener(this);

                // Implement the StatusListener interface and pass the pointer of this object to get the status callbacks.
                scanner.addStatusListener(this);

                try {
                    // Enable the scanner
                    scanner.enable();
                } catch (ScannerException e) {

                    logScannerStatus(e.getMessage());
                    disableScanner();
                }
            } else {
                logScannerStatus("Failed to initialize the scanner device.");

            }
        }
    }

    @Override
    public void onOpened(EMDKManager emdkManager) {
        this.emdkManager = emdkManager;
        initBarcodeManager();
        loadSupportedDevices();
        bSoftTriggerSelected = false;
        bExtScannerDisconnected = false;
        disableScanner();
        initScanner();
    }

    @Override
    public void onClosed() {
        // Clean up the objects created by EMDK manager
        if (emdkManager != null) {
            emdkManager.release();
            emdkManager = null;
        }
    }


    @Override
    public void onConnectionChange(ScannerInfo scannerInfo, BarcodeManager.ConnectionState connectionState) {
        String scannerName = "";
        String statusStr = connectionState.toString();
        String scannerNameInfo = scannerInfo.getFriendlyName();
        if (deviceList.size() != 0)
            scannerName = deviceList.get(scannerIndex).getFriendlyName();

        if (scannerName.equalsIgnoreCase(scannerNameInfo)) {
            switch (connectionState) {
                case CONNECTED:
                    // When the selected scanner reconnects, soft trigger is turned off and the
                    // scanner is rebuilt under the lock before reads are allowed again.
                    bSoftTriggerSelected = false;
                    synchronized (lock) {
                        initScanner();
                        bExtScannerDisconnected = false;
                    }
                    break;
                case DISCONNECTED:
                    // The flag is set before the scanner is torn down so an IDLE status arriving
                    // in between does not start a read.
                    bExtScannerDisconnected = true;
                    synchronized (lock) {
                        disableScanner();
                    }
                    break;
            }
            logScannerStatus(scannerNameInfo + ":" + statusStr);
        } else {
            bExtScannerDisconnected = false;
            logScannerStatus(statusString + " " + scannerNameInfo + ":" + statusStr);
        }
    }

    /**
     * Asks for storage and camera together when storage is missing (request 1002) and for camera
     * alone when only that is missing (1005). The camera reader is set up right away only when
     * both are already held. Below API 23 no request is made, since those permissions are granted
     * at install.
     */
    private void checkPermissions() {
        if (!PermissionUtils.hasStoragePermission(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA}, 1002);
            }
        } else {
            if (!PermissionUtils.hasCameraPermission(this)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{CAMERA}, 1005);
                }
            } else {
                initBarcodeReader();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * Sends the received charge items in the background. A non-null success result opens the
     * signature screen; on failure a 401 logs the driver out through the base activity, other
     * request errors show their message, I/O errors show the no-connection text, and anything else
     * shows a generic error toast.
     */
    private void saveReceiveCharges(List<ReceiveChargeItem> receiveChargeItemList) {
        new ChargeStatusUpdateTask(this, apiClient, receiveChargeItemList) {
            @Override
            protected void onSuccess(Boolean aBoolean) throws Exception {
                super.onSuccess(aBoolean);

                if (aBoolean != null) {
                    openPickupSignature();
                }


            }

            @Override
            protected void onException(@NonNull Exception e) throws RuntimeException {
                super.onException(e);

                if (e instanceof RequestException) {
                    RequestException clientException = (RequestException) e;
                    if (clientException.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        BaseActivity2 activity = (BaseActivity2) getContext();
                        activity.logout(activity);
                    } else {
                        showErrorDialog(clientException.getMessage());
                    }
                } else if (e instanceof IOException) {
                    showErrorDialog(getString(R.string.no_internet_con));
                } else {
                    ToastUtils.showMessage(CompleteJobScanActivity.this, R.string.error);
                }
            }
        }.execute();
    }

    /**
     * Pressing OK on this error dialog runs onReasonSubmitted, which posts a job refresh and
     * closes the screen, so a failed charge upload still ends the scan flow.
     */
    private void showErrorDialog(String msg) {
        MaterialDialog.Builder confirm = new MaterialDialog.Builder(this);
        confirm.content(msg);
        confirm.positiveText(android.R.string.ok);
        confirm.titleColor(ContextCompat.getColor(this, R.color.text_color));
        confirm.onPositive((dialog, which) -> {
            onReasonSubmitted(dialog, which);
        });
        confirm.positiveColor(Color.parseColor("#2e3359"));
        confirm.build().show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clean up the objects created by EMDK manager
        if (emdkManager != null) {
            emdkManager.release();
            emdkManager = null;
        }
    }

    @Override
    public void onData(ScanDataCollection scanDataCollection) {

        if ((scanDataCollection != null) && (scanDataCollection.getResult() == ScannerResults.SUCCESS)) {
            ArrayList<ScanDataCollection.ScanData> scanData = scanDataCollection.getScanData();
            for (ScanDataCollection.ScanData data : scanData) {
                handleScanInput(data.getData());
            }
            runOnUiThread(() -> etAwb.setText(""));
        }
    }

    /**
     * The sentinel resets the header to "0 of N" without a lookup. Every real number is posted to
     * the UI thread, so the view changes in handleScannedOrder run on the main thread whichever
     * thread delivered the scan.
     */
    private void handleScanInput(String awbNumber) {
        if (awbNumber.equalsIgnoreCase(defaultOrderNumber)) {
            tvOrderCount.setText(String.format(getResources().getString(R.string.scanned_count), "0", String.valueOf(orderList.size())));
            ViewUtils.setGone(fab_sign, true);
            failedLayout.setVisibility(View.VISIBLE);
        } else {

            runOnUiThread(() -> {
                handleScannedOrder(awbNumber);
            });

        }
    }

    private void logScannerStatus(String statusText) {
        Timber.d("Scanner: %s", statusText);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1002) {
            if (grantResults.length >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                initBarcodeReader();

            }
        } else if (requestCode == 1005) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initBarcodeReader();
            }
        }

    }

    /**
     * Displays scanned orders in the list above; it holds the activity's scannedOrderList itself
     * rather than a copy.
     */
    public class ScannedOrderAdapter extends RecyclerView.Adapter<ScannedOrderAdapter.ScannedOrderViewHolder> {

        private List<OrderItem> itemList;

        public ScannedOrderAdapter(List<OrderItem> itemList) {
            this.itemList = itemList;
        }

        @Override
        public void onBindViewHolder(ScannedOrderViewHolder holder, int position) {
            OrderItem orderItem = itemList.get(position);

            // The icon is chosen in order: bullet, same day and five-day courier types each get
            // their own box, then a package named "fbs" (any case), then an orange box. If the
            // package or its courier type is null the icon is left as inflated.
            if (orderItem.getPackageItem() != null && orderItem.getPackageItem().getCourierType() != null) {
                if (CourierType.BULLET.equals(orderItem.getPackageItem().getCourierType())) {
                    holder.statusImage.setImageResource(R.drawable.ic_box_bullet);
                } else if (CourierType.SAME_DAY.equals(orderItem.getPackageItem().getCourierType())) {
                    holder.statusImage.setImageResource(R.drawable.ic_box_blue);
                } else if (CourierType.IN_5_DAYS.equals(orderItem.getPackageItem().getCourierType())) {
                    holder.statusImage.setImageResource(R.drawable.ic_box_green);
                } else if ("fbs".equalsIgnoreCase(orderItem.getPackageItem().getName())) {
                    holder.statusImage.setImageResource(R.drawable.ic_fbs);
                } else {
                    holder.statusImage.setImageResource(R.drawable.ic_box_orange);
                }
            }
            holder.orderNumber.setText(orderItem.getOrderNumber());
            if (orderItem.getPackageItem() != null && orderItem.getPackageItem().getCourierType() != null) {
                // The service line joins the courier type text with the menu name and the capacity
                // when they exist; for example, a type with both gives "type | menu | capacity".
                String service = orderItem.getPackageItem().getCourierType().getText(CompleteJobScanActivity.this);
                if (orderItem.getPackageItem().getMenuName() != null) {
                    service = service + " | " + orderItem.getPackageItem().getMenuName();
                }

                if (orderItem.getPackageItem().getCapacity() != null) {
                    service = service + " | " + orderItem.getPackageItem().getCapacity();
                }

                holder.service.setText(service);
            }

            Currency currency = orderItem.getCurrency();
            // The price shows the formatted amount followed by a space and the order's currency
            // code.
            holder.price.setText(String.format("%s " + currency.getCode(), PermissionUtils.formatAmount(orderItem.getAmount())));
        }

        @Override
        public ScannedOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.scaned_order_item_view, parent, false);
            return new ScannedOrderViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return itemList.size();
        }


        public class ScannedOrderViewHolder extends RecyclerView.ViewHolder {
            TextView orderNumberTitle;
            TextView orderNumber;
            TextView service;
            TextView price;
            ImageView statusImage;
            ScannedOrderViewHolder(View itemView) {
                super(itemView);
                statusImage = itemView.findViewById(R.id.image_status);
                orderNumberTitle = itemView.findViewById(R.id.tvOrderNumberTitle);
                orderNumber = itemView.findViewById(R.id.tvOrderNumber);
                service = itemView.findViewById(R.id.tvService);
                price = itemView.findViewById(R.id.tvPrice);

                FontUtils.applyFont("fonts/Blogger_Sans.otf", orderNumberTitle, orderNumber, service, price);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The application is in foreground
        if (emdkManager != null) {

            // Acquire the barcode manager resources
            initBarcodeManager();
            loadSupportedDevices();

            // Enable the scanner
            initScanner();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        disableScanner();
        releaseEmdkManager();
    }

    @Override
    public void onStatus(StatusData statusData) {
        StatusData.ScannerStates state = statusData.getState();

        switch (state) {
            case IDLE:
                statusString = statusData.getFriendlyName() + " is enabled and idle...";
                logScannerStatus(statusString);

                // The soft trigger applies to one read only; clearing the flag sends the next IDLE
                // back to the hardware trigger.
                if (bSoftTriggerSelected) {
                    scanner.triggerType = Scanner.TriggerType.SOFT_ONCE;
                    bSoftTriggerSelected = false;
                } else {
                    scanner.triggerType = Scanner.TriggerType.HARD;
                }

                if (bDecoderSettingsChanged) {
                    applyDecoderSettings();
                    bDecoderSettingsChanged = false;
                }

                boolean readPending = scanner.isReadPending();

                // Starting a read only when none is pending avoids a second read on the same
                // scanner, and the disconnect flag stops reads on a scanner that is no longer
                // attached.
                if (!readPending && !bExtScannerDisconnected) {
                    try {
                        scanner.read();
                    } catch (ScannerException e) {
                        logScannerStatus(e.getMessage());
                    }
                }
                break;
            case WAITING:
                statusString = "Scanner is waiting for trigger press...";
                logScannerStatus(statusString);

                break;
            case SCANNING:
                statusString = "Scanning...";
                logScannerStatus(statusString);

                break;
            case DISABLED:
                statusString = statusData.getFriendlyName() + " is disabled.";
                logScannerStatus(statusString);
                break;
            case ERROR:
                statusString = "An error has occurred.";
                logScannerStatus(statusString);
                break;
            default:
                break;
        }
    }


    /**
     * Turns on the EAN-8, EAN-13, Code 39 and Code 128 decoders in the scanner's current config
     * and writes the config back; failures are only logged, so the scanner keeps its previous
     * decoders.
     */
    private void applyDecoderSettings() {
        if (scanner == null) {
            return;
        }

        // Set decoders
        try {
            ScannerConfig config = scanner.getConfig();

            config.decoderParams.ean8.enabled = true;
            config.decoderParams.ean13.enabled = true;
            config.decoderParams.code39.enabled = true;
            config.decoderParams.code128.enabled = true;

            scanner.setConfig(config);
        } catch (ScannerException e) {
            logScannerStatus(e.getMessage());
        }
    }


    private void showAlreadyScannedToast() {
        Toast toast = Toast.makeText(this, R.string.message_text_barcode_result_already, Toast.LENGTH_SHORT);
        // The view styling and the top placement are applied only before Android R; from R on, the
        // toast is shown with the system's default look.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            toast.getView().setBackgroundResource(R.color.button_background_pressed_end);
            TextView v = toast.getView().findViewById(android.R.id.message);
            v.setPadding(10, 5, 10, 5);
            v.setTextColor(Color.WHITE);
            toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 500);
        }
        toast.show();
    }

    /**
     * Same styling as the other scan toasts, with a red background used for numbers that are not
     * in the job.
     */
    private void showNotFoundToast() {
        Toast toast = Toast.makeText(this, R.string.message_text_barcode_result_no, Toast.LENGTH_SHORT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            toast.getView().setBackgroundResource(R.color.material_red_400);
            TextView v = toast.getView().findViewById(android.R.id.message);
            v.setPadding(10, 5, 10, 5);
            v.setTextColor(Color.WHITE);
            toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 500);
        }
        toast.show();
    }

    /**
     * Same styling as the other scan toasts, with the background used for a first successful
     * match.
     */
    private void showScanOkToast() {
        Toast toast = Toast.makeText(this, R.string.message_text_barcode_result_ok, Toast.LENGTH_SHORT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            toast.getView().setBackgroundResource(R.color.button_background_enabled_end);
            TextView v = toast.getView().findViewById(android.R.id.message);
            v.setPadding(10, 5, 10, 5);
            v.setTextColor(Color.WHITE);
            toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 500);
        }
        toast.show();
    }

    /**
     * Adds up the service charges still to be collected in cash from senders. For each scanned
     * order paid in cash by the sender whose service charge is not yet paid, the first SERVICE
     * charge item is added to the total and one ReceiveChargeItem is built. For example, charges
     * of 5 and 7.5 on two such orders give a total of 12.5 and two items.
     */
    private void confirmReceivePayment(String title) {
        Currency currency = new Currency();
        // The settings currency is only the default; each qualifying order overwrites it, so the
        // dialog shows the currency of the last qualifying order.
        currency.setCode(AppPreferences.getSettings().getCurrency());
        BigDecimal amount = BigDecimal.ZERO;
        List<ReceiveChargeItem> receiveChargeItemList = new ArrayList<>();
        ReceiveChargeItem receiveChargeItem;
        for (OrderItem orderItem : scannedOrderList) {
            if (orderItem.getPaymentType() == PaymentType.CASH && PaymentDoneByType.SENDER.equals(orderItem.getPayer()) &&
                    !orderItem.isChargeItemPaid(ChargeType.SERVICE)) {
                currency = orderItem.getCurrency();
                if (orderItem.getChargeItems() != null) {
                    for (ChargeItem chargeItem : orderItem.getChargeItems()) {
                        if (orderItem.getPayer() == PaymentDoneByType.SENDER && ChargeType.SERVICE.equals(chargeItem.getChargeType())) {
                            amount = amount.add(chargeItem.getCharge());
                            receiveChargeItem = new ReceiveChargeItem();
                            receiveChargeItem.setOrderId(orderItem.getId());
                            receiveChargeItem.setChargeType(ChargeType.SERVICE);
                            receiveChargeItem.setPaid(true);
                            receiveChargeItem.setPayer(PaymentDoneByType.SENDER);
                            receiveChargeItemList.add(receiveChargeItem);
                            break;
                        }
                    }
                }
            }
        }

        // compareTo returns below 1 for a zero or negative total, so when there is nothing to
        // collect the payment dialog is skipped and the signature screen opens directly.
        if (amount.compareTo(BigDecimal.ZERO) < 1) {
            openPickupSignature();
            return;
        }

        View dialogView = getLayoutInflater().inflate(R.layout.sender_recieve_dialog, null);
        TextView totalAmountView = dialogView.findViewById(R.id.totalAmount);
        totalAmountView.setText(String.format("%s " + currency.getCode(), PermissionUtils.formatAmount(amount)));
        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(this);
        materialDialog.title(title);
        materialDialog.customView(dialogView, false);
        materialDialog.positiveText(R.string.yes_receive);
        materialDialog.negativeText(R.string.no_receive);
        materialDialog.cancelable(false);
        materialDialog.titleColor(ContextCompat.getColor(this, R.color.text_color));
        materialDialog.titleGravity(GravityEnum.CENTER);
        // Only the confirm button passes the built charge items on; choosing not to receive just
        // closes the dialog and leaves the driver on the scan screen.
        materialDialog.onPositive((dialog, which) -> {
            onReceiveConfirmed(receiveChargeItemList, dialog, which);
        });
        materialDialog.onNegative((dialog, which) -> dialog.dismiss());
        materialDialog.positiveColor(Color.parseColor("#2e3359"));
        materialDialog.negativeColor(Color.parseColor("#2e3359"));
        materialDialog.build().show();
    }

}
