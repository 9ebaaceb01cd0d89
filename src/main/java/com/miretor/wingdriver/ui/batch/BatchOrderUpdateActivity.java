/*
 * Collects orders for a single batch status update by scanning barcodes, either with the camera
 * through ScanLauncher or with a device scanner through the EMDK barcode API. Each scan goes to
 * fetchOrderStatus, which drops any "-" suffix and looks the order up. On success it adds the
 * order to the list through addOrderNumber and shows the Pickup or Delivered button that fits the
 * returned status. Either button calls submitUpdate, which requires every item to be scanned and
 * then asks for a signature and a photo through dialogs; their results come back as EventBus
 * events that call submitUpdate again until BatchOrderUpdateTask sends the batch. The EMDK scanner
 * is set up in onOpened, released in onPause, set up again in onResume and kept reading by
 * onStatus whenever it turns idle.
 */
package com.miretor.wingdriver.ui.batch;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.miretor.wingdriver.data.ApiResponse;
import com.miretor.wingdriver.data.BarcodeScanned;
import com.miretor.wingdriver.data.OrderNumberItem;
import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.db.model.SignatureItem;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.AuthCallback;
import com.miretor.wingdriver.utility.PermissionUtils;
import com.miretor.wingdriver.utility.ScanResult;
import com.miretor.wingdriver.utility.SnackbarUtils;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.utility.ViewUtils;
import com.miretor.wingdriver.utility.scanner.ScanLauncher;
import com.miretor.wingdriver.works.SyncDatabaseWorker2;
import com.google.android.material.button.MaterialButton;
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
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * The activity is its own EMDK listener: it receives the manager's open and close, decoded data,
 * scanner state changes and scanner connection changes.
 */
public class BatchOrderUpdateActivity extends BaseActivity2 implements EMDKManager.EMDKListener,
        Scanner.DataListener,
        Scanner.StatusListener,
        BarcodeManager.ScannerConnectionListener, AuthCallback {

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.et_awb)
    EditText etAwb;

    @BindView(R.id.card_awb)
    CardView cardAwb;

    @BindView(R.id.btnPickup)
    MaterialButton btnPickup;

    @BindView(R.id.btnDelivered)
    MaterialButton btnDelivered;


    /**
     * The adapter is built over list, and the rest of the class reads and edits the items through
     * adapter.getData().
     */
    private OrderNumberAdapter adapter;
    private List<OrderNumberItem> list;

    /**
     * Both stay null until their EventBus events arrive, and submitUpdate uses null to choose
     * which dialog to open next; they are not cleared afterwards, so after a partial failure a
     * second submit goes straight to the update task.
     */
    private Long signatureId, photoId;
    /**
     * Taken from the latest successful status lookup and passed to the next lookup and to the
     * update task; it is null before the first lookup, and submitUpdate sends nothing while it is
     * null.
     */
    private OrderStatus orderStatus;


    //////////////////////////////////////
    private EMDKManager emdkManager = null;
    private BarcodeManager barcodeManager = null;
    private Scanner scanner = null;

    /**
     * Filled by loadScannerDevices; enableScanner and onConnectionChange use the entry at
     * scannerIndex.
     */
    private List<ScannerInfo> deviceList = null;
    /**
     * When true, the next IDLE state arms a single soft trigger read and clears the flag;
     * otherwise the hardware trigger is used.
     */
    private boolean bSoftTriggerSelected = false;
    /**
     * When true, the next IDLE state runs applyDecoderParams before reading and clears the flag.
     */
    private boolean bDecoderSettingsChanged = false;
    /**
     * Set when the selected scanner reports DISCONNECTED; while set, onStatus starts no new read.
     */
    private boolean bExtScannerDisconnected = false;
    /**
     * Held around enabling and releasing the scanner when a connection change arrives.
     */
    private final Object lock = new Object();
    /**
     * Stays 0 in this class, so the first supported device is the one used.
     */
    private int scannerIndex = 0;
    /**
     * Last state text written by onStatus; onConnectionChange puts it in front of messages about
     * other scanners.
     */
    private String statusString = "";

    /**
     * scannedBarcode keeps the raw scan and awbNumber keeps the order number derived from it. Both
     * are set in fetchOrderStatus, scannedBarcode again by each lookup's response for its own scan,
     * and both are cleared once addOrderNumber's scanItem call returns.
     */
    String scannedBarcode = "", awbNumber = "";
    //////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.batch_order_view);

        ButterKnife.bind(this);
        // Registration lets the SignatureItem and Long events reach onMessageEvent; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        Toolbar toolbar = findViewById(R.id.screen_default_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.batch_update);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_icon);
        }

        setSupportProgressBarIndeterminateVisibility(false);

        //Will be used for user actions like scanning and adding items to the list
        list = new ArrayList<>();

        //Set up recycler view
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new OrderNumberAdapter(this, list);
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setAdapter(adapter);


        //////////////////////////////////////////////////////
        EMDKManager.EMDKListener emdkListener = this;

        try {
            // The manager is delivered later to onOpened; if this call throws, the error is only
            // printed, emdkManager stays null and onResume skips all scanner setup, leaving camera
            // scanning.
            EMDKResults results = EMDKManager.getEMDKManager(getApplicationContext(), emdkListener);
            EMDKResults.STATUS_CODE statusCode = results.statusCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //////////////////////////////////////////////////////
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_barcode, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            PermissionUtils.hideKeyboard(etAwb);
            finish();
            return true;
        } else if (id == R.id.action_scan) {
            startScan();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1005 matches the camera permission request in startScan, so a grant resumes the scan the
        // user asked for; a denial does nothing here.
        if (requestCode == 1005 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScan();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SignatureItem item) {
        // A SignatureItem without an id is ignored; one with an id is stored and submitUpdate runs
        // again, now reaching the photo step.
        if (item != null) {
            if (item.getSignatureId() != null) {
                signatureId = item.getSignatureId();
                submitUpdate();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Long photoId) {
        // Any Long posted on the bus arrives here; only a value above zero is kept as the photo
        // id, after which submitUpdate runs again and can start the update task.
        if (photoId != null) {
            if (photoId > 0) {
                this.photoId = photoId;
                submitUpdate();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering is wrapped so a failure there cannot stop the EMDK release below.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ///////////////////////////////////////////
        if (emdkManager != null) {
            // release() with no argument frees every feature of the manager, not just the barcode
            // one released in onPause.
            emdkManager.release();
            emdkManager = null;
        }
        ///////////////////////////////////////////
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scanner is disabled and released before its barcode feature is given back.
        releaseScanner();
        releaseEmdk();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first start onOpened does this setup instead; after a pause the barcode feature
        // and scanner were released, so both are fetched again here.
        if (emdkManager != null) {
            initBarcodeManager();
            loadScannerDevices();
            enableScanner();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 1 carries a camera result; a non-empty code is looked up and the camera is
        // opened again for the next scan, while an empty or cancelled result ends the loop.
        if (requestCode == 1) {

            ScanResult result = BatchScannerActivity.parseScanResult(requestCode, resultCode, intent);

            if (result != null && !TextUtils.isEmpty(result.getContents())) {
                String code = result.getContents();
                fetchOrderStatus(code);
                startScan();
            }
        }
    }

    @OnClick({R.id.btnPickup, R.id.btnDelivered})
    public void onClick(View view) {
        // Both buttons run the same flow; the status sent comes from orderStatus, not from which
        // button was pressed.
        switch (view.getId()) {
            case R.id.btnPickup:
                submitUpdate();
                break;
            case R.id.btnDelivered:
                submitUpdate();
                break;
        }
    }


    /*---------------------------------------------------------------------------
     *                       PRIVATE HELPER
     *--------------------------------------------------------------------------*/

    private boolean allItemsScanned(List<OrderNumberItem> data) {
        // With multibox enabled every barcode of every item must be marked scanned; otherwise each
        // item's scannedCount must equal its notScannedCount, so an item at 2 of 3 returns false.
        // An empty list returns true, and a null list, setting or barcode list ends in a caught
        // NullPointerException and returns false.
        try {
            if (AppPreferences.getSettings().getMultiboxEnable()) {
                for (int i = 0; i < data.size(); i++) {
                    OrderNumberItem item = data.get(i);
                    List<BarcodeScanned> barcodeScanned = item.getBarcodes();
                    for (int j = 0; j < barcodeScanned.size(); j++) {
                        if (!barcodeScanned.get(j).isScanned())
                            return false;
                    }
                }
            } else {
                for (int i = 0; i < data.size(); i++) {
                    OrderNumberItem item = data.get(i);
                    if (item.scannedCount != item.notScannedCount) {
                        return false;
                    }
                }
            }
            return true;
        } catch (NullPointerException e) {
            return false;
        } catch (IndexOutOfBoundsException ex) {
            return false;
        }
    }

    private void submitUpdate() {
        List<OrderNumberItem> allItems = adapter.getData();
        boolean scanComplete = allItemsScanned(allItems);

        // The checks run in a fixed order: scan completeness, then signature, then photo, then the
        // task; each dialog's event calls back into this method, so presses and events walk
        // forward one step at a time.
        if (scanComplete) {
            if (signatureId == null) {
                new SignatureDialog().show(getSupportFragmentManager(), "signature_dialog");

            } else if (photoId == null) {
                new ImageUploadDialog().show(getSupportFragmentManager(), "photo_dialog");

            } else {
                // With an empty list or no status from a lookup, nothing is sent and no message is
                // shown.
                if (allItems != null && allItems.size() > 0 && orderStatus != null) {
                    BatchOrderUpdateTask task = new BatchOrderUpdateTask(
                            this,
                            apiClient,
                            allItems,
                            signatureId,
                            photoId,
                            orderStatus
                    ) {
                        @Override
                        protected void onSuccess(List<String> failedOrders) throws Exception {
                            super.onSuccess(failedOrders);
                            // Items whose number is not in failedOrders are marked updated and
                            // removed, so only the failed ones stay for another try; for items A,
                            // B and C with B failed, only B remains.
                            if (failedOrders != null && failedOrders.size() > 0) {
                                SnackbarUtils.showMessage(BatchOrderUpdateActivity.this, R.string.not_updated_all_orders);
                                Iterator<OrderNumberItem> iterator = adapter.getData().iterator();
                                while (iterator.hasNext()) {
                                    OrderNumberItem item = iterator.next();
                                    item.updated = !failedOrders.contains(item.number);
                                    if (item.updated) {
                                        iterator.remove();
                                    }
                                }
                                adapter.notifyDataSetChanged();

                            } else {
                                SnackbarUtils.showMessage(BatchOrderUpdateActivity.this, R.string.success_updated);
                                // On full success the database sync worker is queued, the list is
                                // emptied and the screen closes.
                                SyncDatabaseWorker2.enqueue(BatchOrderUpdateActivity.this);
                                adapter.getData().clear();
                                adapter.notifyDataSetChanged();

                                ViewUtils.setEnabled(btnPickup, true);
                                ViewUtils.setEnabled(btnDelivered, true);

                                finish();
                            }
                        }

                        @Override
                        protected void onException(Exception e) throws RuntimeException {
                            // A 401 logs the user out, other request errors show the server's
                            // message, IOException shows the no-connection text and anything else
                            // a generic error.
                            super.onException(e);
                            if (e instanceof RequestException) {
                                RequestException requestEx = (RequestException) e;
                                if (requestEx.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                    logout(BatchOrderUpdateActivity.this);
                                } else {
                                    ToastUtils.showMessage(BatchOrderUpdateActivity.this, requestEx.getMessage());
                                }
                            } else if (e instanceof IOException) {
                                ToastUtils.showMessage(BatchOrderUpdateActivity.this, R.string.no_internet_con);
                            } else {
                                ToastUtils.showMessage(BatchOrderUpdateActivity.this, R.string.error);
                            }
                        }
                    };
                    task.start();
                }
            }

        } else {
            ToastUtils.showMessage(this, "" + this.getString(R.string.scan_all_items));
        }
    }

    @SuppressLint("StringFormatMatches")
    private void addOrderNumber(String orderNumber) {
        // The new item pairs the order number with the raw barcode held in scannedBarcode;
        // adapter.scanItem decides whether it is new.
        OrderNumberItem item = new OrderNumberItem();
        item.number = orderNumber;
        item.barcodeNumber = scannedBarcode;

        boolean added = false;
        try {
            // The fields are cleared only when scanItem returns; if it throws, added stays false
            // and the already-defined message is shown.
            added = adapter.scanItem(item, this);
            scannedBarcode = "";
            awbNumber = "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!added) {
            //Order already defined
            SnackbarUtils.showMessage(this, getString(R.string.order_already_defined, orderNumber));
        } else {
            SnackbarUtils.showMessage(this, getString(R.string.order_number_count, orderNumber, String.valueOf(adapter.getData().size())));
        }

        // The subtitle shows how many items the list now holds.
        getSupportActionBar().setSubtitle(getString(R.string.status_scanned)+" - "+adapter.getData().size());
    }


    private String extractOrderNumber(String orderNumber){
        // Keeps only the text before the first "-", so 12345-2 becomes 12345; a null input is
        // caught and returned as it is.
        String newOrderNumber = orderNumber;

        try {
            newOrderNumber = orderNumber.split("-")[0];

        }catch (NullPointerException e){
        }

        return newOrderNumber;
    }




    /**
     * PARSE SCAN RESULT
     */
    private Unit onBarcodeScanned(String result) {
        // Passed to ScanLauncher.launch as the camera callback; the Unit return type fits that
        // callback and the value itself is null.
        Timber.d(result);
        fetchOrderStatus(result);
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////


    /**
     * RELEASE EMDK RESOURCES
     */
    private void releaseEmdk() {
        // Only the barcode feature is released, so the manager stays open and onResume can fetch
        // the feature again.
        if (emdkManager != null) {
            //Clean up the objects created by EMDK manager
            emdkManager.release(EMDKManager.FEATURE_TYPE.BARCODE);
        }
    }

    /**
     * INITIALIZE BARCODE MANAGER
     */
    private void initBarcodeManager() {
        // Needs emdkManager set, which both callers check; the connection listener lets
        // onConnectionChange follow the scanner being attached or detached.
        barcodeManager = (BarcodeManager) emdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);
        if (barcodeManager != null) {
            barcodeManager.addConnectionListener(this);
        }
    }

    /**
     * LOAD DEVICES
     */
    private void loadScannerDevices() {
        if (barcodeManager != null) {
            deviceList = barcodeManager.getSupportedDevicesInfo();
        }
    }

    /**
     * ENABLE SCANNER
     */
    private void enableScanner() {

        // Does nothing while a scanner is held, so repeated calls from onOpened, onResume and
        // onConnectionChange keep one instance.
        if (scanner == null) {
            if ((deviceList != null) && (deviceList.size() != 0)) {
                if (barcodeManager != null) {
                    scanner = barcodeManager.getDevice(deviceList.get(scannerIndex));
                }
            } else {
                showStatus("Failed to get the specified scanner device! Please close and restart the application.");
                return;
            }

            if (scanner != null) {
                // Listeners are added before enable so the IDLE state that follows reaches
                // onStatus, which starts the first read; if enable fails the scanner is released
                // so the next call can try again.
                scanner.addDataListener(this);
                scanner.addStatusListener(this);

                try {
                    scanner.enable();
                } catch (ScannerException e) {
                    showStatus(e.getMessage());
                    releaseScanner();
                }
            } else {
                showStatus("Failed to initialize the scanner device.");
            }
        }
    }

    /**
     * RELEASE SCANNER
     */
    private void releaseScanner() {
        if (scanner != null) {
            try {
                scanner.disable();
                scanner.release();

            } catch (final Exception e) {
                showStatus(e.getMessage());
            }

            // The reference is cleared even when disable or release throws, so enableScanner
            // builds a new scanner next time.
            scanner = null;
        }
    }

    /**
     * START SCANNING
     */
    private void startScan() {

        // Above API 22 the camera permission is checked at run time; without it the request goes
        // out with code 1005 and onRequestPermissionsResult calls this method again once granted.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //Need permission for user
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1005);

                return;
            }
        }

        ScanLauncher.launch(this, this::onBarcodeScanned);
    }

    // Status messages are not displayed.
    private void showStatus(String message) {
    }

    /**
     * APPLY READER SETTING
     */
    private void applyDecoderParams() {

        if (scanner != null) {
            try {
                // Called only from the IDLE branch of onStatus, before a read is started.
                ScannerConfig config = scanner.getConfig();

                config.decoderParams.ean8.enabled = true;
                config.decoderParams.ean13.enabled = true;
                config.decoderParams.code39.enabled = true;
                config.decoderParams.code128.enabled = true;
                scanner.setConfig(config);
            } catch (ScannerException e) {
                showStatus(e.getMessage());
            }
        }
    }


    /**
     * IMPLEMENTS INTERFACES METHODS
     */
    @Override
    public void onOpened(EMDKManager emdkManager) {

        Timber.d("EMDKManager init....");

        // Runs once the manager asked for in onCreate is ready: the barcode feature and device
        // list are prepared, the trigger and disconnect flags are reset, and any old scanner is
        // released before a fresh one is enabled.
        this.emdkManager = emdkManager;
        initBarcodeManager();
        loadScannerDevices();

        bSoftTriggerSelected = false;
        bExtScannerDisconnected = false;

        // enable enabled reader
        releaseScanner();
        enableScanner();
    }

    /**
     * EMDK MANAGER STATUS
     */
    @Override
    public void onClosed() {
        // Called when the EMDK service closes the manager; nulling it makes onResume skip scanner
        // setup.
        if (emdkManager != null) {
            emdkManager.release();
            emdkManager = null;
        }
    }

    /**
     * SCANNER CONNECTION LISTENER OPERATION
     */
    @Override
    public void onConnectionChange(ScannerInfo scannerInfo, BarcodeManager.ConnectionState connectionState) {
        String status;
        String scannerName = "";

        String statusExtScanner = connectionState.toString();
        String scannerNameExtScanner = scannerInfo.getFriendlyName();

        // Only a change for the scanner at scannerIndex, matched by friendly name ignoring case,
        // enables or releases the scanner; a change for any other scanner only clears the
        // disconnect flag.
        if (deviceList.size() != 0) {
            scannerName = deviceList.get(scannerIndex).getFriendlyName();
        }

        if (scannerName.equalsIgnoreCase(scannerNameExtScanner)) {
            switch (connectionState) {
                case CONNECTED:
                    bSoftTriggerSelected = false;
                    synchronized (lock) {
                        // enable enabled reader
                        enableScanner();
                        bExtScannerDisconnected = false;
                    }
                    break;
                case DISCONNECTED:
                    bExtScannerDisconnected = true;
                    synchronized (lock) {
                        releaseScanner();
                    }
                    break;
            }


            status = scannerNameExtScanner + ":" + statusExtScanner;
            showStatus(status);
        } else {
            bExtScannerDisconnected = false;
            status = statusString + " " + scannerNameExtScanner + ":" + statusExtScanner;
            showStatus(status);
        }
    }

    @Override
    public void onStatus(StatusData statusData) {
        Timber.d("StatusData ....");
        // On IDLE the trigger type is set, pending decoder changes are applied, and a read is
        // started if none is pending and the selected scanner is connected; starting a read
        // whenever the scanner goes idle keeps one read waiting for the next trigger press. The
        // other states only record text for showStatus.
        StatusData.ScannerStates state = statusData.getState();
        switch (state) {
            case IDLE:
                statusString = statusData.getFriendlyName() + " is enabled and idle...";
                showStatus(statusString);
                if (bSoftTriggerSelected) {
                    // Soft once fires a single read without a trigger press, and the flag drops
                    // back so later reads use the hardware trigger.
                    scanner.triggerType = Scanner.TriggerType.SOFT_ONCE;
                    bSoftTriggerSelected = false;
                } else {
                    scanner.triggerType = Scanner.TriggerType.HARD;
                }
                // set decoders
                if (bDecoderSettingsChanged) {
                    applyDecoderParams();
                    bDecoderSettingsChanged = false;
                }


                if ((!scanner.isReadPending()) && (!bExtScannerDisconnected)) {
                    try {
                        scanner.read();
                    } catch (ScannerException e) {
                        showStatus(e.getMessage());
                    }
                }
                break;

            case WAITING:
                statusString = "Scanner is waiting for trigger press...";
                showStatus(statusString);
                break;
            case SCANNING:
                statusString = "Scanning...";
                showStatus(statusString);
                break;
            case DISABLED:
                statusString = statusData.getFriendlyName() + " is disabled.";
                showStatus(statusString);
                break;
            case ERROR:
                statusString = "An error has occurred.";
                showStatus(statusString);
                break;
            default:
                break;
        }
    }

    @Override
    public void onData(ScanDataCollection scanDataCollection) {
        Timber.d("ScanDataCollection ....");
        final ArrayList<ScanDataCollection.ScanData> scanData;

        //The ScanDataCollection object gives scanning result and the collection of ScanData. So check the data and its status
        if (scanDataCollection != null && (scanDataCollection.getResult() == ScannerResults.SUCCESS)) {
            scanData = scanDataCollection.getScanData();

            // Posted to the UI thread because the status lookup, like a camera scan, ends in
            // addOrderNumber, which updates the adapter and the action bar.
            runOnUiThread(() -> {
                for (ScanDataCollection.ScanData data : scanData) {
                    fetchOrderStatus(data.getData());
                }
            });
        }
    }


    /*---------------------------------------------------------------------------
     *                        NETWORK OPERATIONS
     *--------------------------------------------------------------------------*/

    private BatchStatusUpdateTask fetchOrderStatus(String orderNumber) {
        // The raw scan is kept for the list item, while the lookup uses the order number, which
        // drops everything from the first "-"; scanning ABC123-2 stores ABC123-2 as the barcode
        // and looks up ABC123.
        this.scannedBarcode = orderNumber;
        awbNumber = orderNumber;
        try {
            if(orderNumber.contains("-")){
                awbNumber = extractOrderNumber(awbNumber);
            }
        }catch (NullPointerException e){
        }

        final String barcode = orderNumber, number = awbNumber;
        // The lookup sends the status of the previous successful lookup, null on the first scan.
        BatchStatusUpdateTask task = new BatchStatusUpdateTask(this, apiClient, awbNumber, orderStatus) {
            @Override
            protected void onSuccess(ApiResponse response) throws Exception {
                super.onSuccess(response);
                // Adds the number and barcode of this lookup, even when a later scan has stored
                // its own in the fields meanwhile.
                BatchOrderUpdateActivity.this.scannedBarcode = barcode;
                // The item is added before the new status is stored, and it is added on every
                // successful lookup whatever status comes back.
                addOrderNumber(number);
                OrderStatus status = OrderStatus.get(response.getString());
                BatchOrderUpdateActivity.this.orderStatus = status;
                // PICKED_UP shows only Pickup and COMPLETED only Delivered; any other status
                // leaves both buttons as they were.
                if (status == OrderStatus.PICKED_UP) {
                    btnDelivered.setVisibility(View.GONE);
                    btnPickup.setVisibility(View.VISIBLE);

                } else if (status == OrderStatus.COMPLETED) {
                    btnPickup.setVisibility(View.GONE);
                    btnDelivered.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Same handling as the update task, except that an error of any other kind shows
                // no message in this override.
                if (e instanceof RequestException) {
                    RequestException requestEx = (RequestException) e;
                    if (requestEx.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        logout(BatchOrderUpdateActivity.this);
                    } else {
                        ToastUtils.showMessage(BatchOrderUpdateActivity.this, requestEx.getMessage());
                    }
                } else if (e instanceof IOException) {
                    ToastUtils.showMessage(BatchOrderUpdateActivity.this, R.string.no_internet_con);
                }
            }
        };
        task.start();

        return task;
    }
}
