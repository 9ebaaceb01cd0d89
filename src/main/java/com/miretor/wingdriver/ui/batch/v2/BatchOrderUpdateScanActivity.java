/*
 * Collects orders for a batch status update by scanning barcodes from one of three sources: an
 * EMDK scanner through its listener callbacks, a built-in scanner whose reads arrive as
 * BarcodeHolder events on the EventBus, or a camera fragment. Each scan is routed by the "status"
 * extra (and, for camera and event scans, the "OPERATION" extra) to checkOrderStatus,
 * lookupScannedOrder or lookupOrderByBarcode. Their asynchronous task callbacks either add the
 * order to the BatchOrderAdapter through addScannedOrder or addOrderFromItem, or beep and toast a
 * refusal. The barcodeNumber and orderNumber fields carry a scan from lookup to the add methods,
 * which clear them. Complete copies the checked items into the static selectedOrders and opens
 * BatchOrderSubmitActivity only when every checked order is fully scanned.
 */
package com.miretor.wingdriver.ui.batch.v2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miretor.wingdriver.data.ApiResponse;
import com.miretor.wingdriver.data.BarcodeScanned;
import com.miretor.wingdriver.data.OrderNumberItem;
import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.db.model.OrderItem;
import com.miretor.wingdriver.ui.batch.BatchStatusUpdateTask;
import com.miretor.wingdriver.ui.batch.v2.driver.DriverModel;
import com.miretor.wingdriver.ui.batch.v2.warehouse.WareHouseModel;
import com.miretor.wingdriver.ui.transfer.BarcodeReaderFragment;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.utility.ScanResult;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.AuthCallback;
import com.miretor.wingdriver.utility.scanner.HoneywellScannerManager;
import com.miretor.wingdriver.utility.ToastUtils;
import com.google.android.gms.vision.barcode.Barcode;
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
import java.util.List;

import logging.debug.DebugLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BatchOrderUpdateScanActivity extends BaseActivity2 implements EMDKManager.EMDKListener, Scanner.DataListener, Scanner.StatusListener, BarcodeManager.ScannerConnectionListener, AuthCallback {
    /**
     * Static, so it is shared by all instances: onCreate sets it true and onDestroy sets it false,
     * and it shows whichever of the two ran last.
     */
    public static Boolean isActive = false;
    /**
     * Static and shared with the submit screen. refreshOrderList reloads it into a freshly built
     * adapter on restart when it holds orders, so it must hold the checked items at the moment
     * goToSubmit runs.
     */
    public static List<OrderNumberItem> selectedOrders;
    public BatchOrderAdapter adapter;
    /**
     * Taken from the "status" extra and forwarded to the submit screen. "PICKUP" and "DELIVERY"
     * (any case) send scans to checkOrderStatus. Any other value sends them to lookupScannedOrder.
     */
    public String status = "";
    @BindView(R.id.llback)
    LinearLayout llback;
    @BindView(R.id.recycler)
    RecyclerView recyclerView;
    @BindView(R.id.tvOrderCount)
    TextView tvOrderCount;
    @BindView(R.id.imgTorch)
    ImageView imgTorch;
    @BindView(R.id.btnComplete)
    TextView btnComplete;
    private BarcodeReaderFragment barcodeReader2;
    private List<OrderNumberItem> list;
    /**
     * Taken from the "OPERATION" extra. INBOUND, OUTBOUND and DISPATCHED choose the warehouse or
     * driver header and send camera and event scans to lookupOrderByBarcode. NORMAL routes those
     * scans by status. With any other value, those two paths ignore the scan.
     */
    private String operationName = "";
    /**
     * Index into deviceList of the EMDK device that initScanner opens and that onConnectionChange
     * matches by friendly name.
     */
    private int scannerIndex = 0; //Keep track of scanner index
    @BindView(R.id.llWareHouse)
    LinearLayout llWareHouse;
    @BindView(R.id.txtToName)
    TextView txtToName;
    @BindView(R.id.txtWarehouseName)
    TextView txtWarehouseName;
    @BindView(R.id.txtWarehouseAddress)
    TextView txtWarehouseAddress;
    private WareHouseModel wareHouseModel;
    private DriverModel driverModel;
    private String statusString = "";
    /**
     * Raw scanned text of the order being added. It is copied into the new OrderNumberItem and
     * reset to "" after each add attempt.
     */
    String barcodeNumber = "";
    /**
     * Order number derived from the scan, which is the barcode cut at its first dash in
     * checkOrderStatus.
     */
    String orderNumber = "";

    private Long photoId;
    private Long signatureId;
    private OrderStatus orderStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        // The layout follows the scanner startScanning picks: the built-in one, or the camera.
        if (HoneywellScannerManager.INSTANCE.isAvailable() && (AppPreferences.getScannerType().equalsIgnoreCase("Barcode scanner") || AppPreferences.getScannerType().equalsIgnoreCase("not_selected_yet"))) {
            setContentView(R.layout.batch_order_scan_wo_camera);
        } else {
            setContentView(R.layout.batch_order_scan_activity);
        }

        ButterKnife.bind(this);
        // register event bus
        EventBus.getDefault().register(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ContextCompat.getColor(BatchOrderUpdateScanActivity.this, R.color.transparent));
        }

        // A NullPointerException anywhere in the extras handling is swallowed, so scanner start
        // and list setup below still run. Fields not set yet keep their defaults ("" or null).
        try {
            status = getExtraString("status");
            operationName = getExtraString("OPERATION");
            // For INBOUND, a missing warehouse only shows a toast. The screen stays open and the
            // header keeps its layout default visibility.
            if (operationName.equalsIgnoreCase("INBOUND")) {
                wareHouseModel = (WareHouseModel) getSerializableParam("warehouse");
                if(wareHouseModel==null){
                    ToastUtils.showMessage(this, "Please select warehouse");
                }else{
                    llWareHouse.setVisibility(View.VISIBLE);
                    txtToName.setText(getString(R.string.to_warehouse));
                    txtWarehouseName.setText(wareHouseModel.getName());
                    txtWarehouseAddress.setText(wareHouseModel.getAddress());
                }
            } else if (operationName.equalsIgnoreCase("OUTBOUND")) {
                wareHouseModel = (WareHouseModel) getSerializableParam("warehouse");
                driverModel = (DriverModel)getSerializableParam("driverselected");
                if(wareHouseModel==null){
                    llWareHouse.setVisibility(View.GONE);
                    ToastUtils.showMessage(this, "Please select warehouse");
                    onBackPressed();
                }else{
                    llWareHouse.setVisibility(View.VISIBLE);
                    txtToName.setText(getString(R.string.to_warehouse));
                    txtWarehouseName.setText(wareHouseModel.getName());
                    txtWarehouseAddress.setText(wareHouseModel.getAddress());
                }
                if(driverModel==null){
                    ToastUtils.showMessage(this, "Please select driver");
                    onBackPressed();
                }
            } else if (operationName.equalsIgnoreCase("DISPATCHED")) {
                driverModel = (DriverModel)getSerializableParam("driverselected");
                if(driverModel==null){
                    ToastUtils.showMessage(this, "Please select driver");
                    onBackPressed();
                }else{
                    llWareHouse.setVisibility(View.VISIBLE);
                    txtToName.setText(getString(R.string.to_driver));
                    txtWarehouseName.setText(driverModel.getName());
                    txtWarehouseAddress.setText(driverModel.getEmail());
                }
            } else {
                // Any other operation, such as NORMAL, hides the header entirely.
                llWareHouse.setVisibility(View.GONE);
            }
        } catch (NullPointerException ignored) {

        }
        startScanning();
        setupRecyclerView();
        llback.setOnClickListener(v -> onBackPressed());

        btnComplete.setOnClickListener(v -> goToSubmit());

        // Any exception from requesting the EMDK manager is printed and ignored. emdkManager is
        // set only in onOpened, so it then stays null and onResume skips EMDK setup.
        try {
            // The EMDKManager object will be created and returned in the callback.
            EMDKResults.STATUS_CODE statusCode = EMDKManager.getEMDKManager(getApplicationContext(), this).statusCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the submit screen with status, operation, warehouse and driver; the warehouse and
     * driver may be null. This activity stays on the back stack, so onRestart later reloads the
     * list from selectedOrders.
     */
    private void goToSubmit() {
        if (selectedOrders == null) {
            selectedOrders = new ArrayList<>();
        }
        // The checked items are stored before any validation, so selectedOrders holds them even
        // when submission is refused below.
        selectedOrders = adapter.getCheckedItems();
        if (selectedOrders.size() > 0) {
            if (allItemsScanned(selectedOrders)) {
                Intent intent = new Intent(BatchOrderUpdateScanActivity.this, BatchOrderSubmitActivity.class);
                intent.putExtra("status", status);
                intent.putExtra("OPERATION", operationName);
                intent.putExtra("warehouse", wareHouseModel);
                intent.putExtra("driverselected", driverModel);
                startActivity(intent);
            } else {
                ToastUtils.showMessage(this, "" + getString(R.string.scan_all_items));
            }
        } else {
            ToastUtils.showMessage(this, "" + getString(R.string.select_orders));
        }
    }

    /**
     * Disables and then releases the EMDK scanner. Any failure is passed to logStatus, which
     * discards it. scanner is nulled in every case, so the next initScanner fetches a fresh device
     * instead of returning early.
     */
    private void releaseScanner() {
        if (scanner != null) {
            try {
                scanner.disable();
                scanner.release();
            } catch (Exception e) {
                logStatus(e.getMessage());
            }
            scanner = null;
        }
    }

    /**
     * When barcodeManager is null, deviceList keeps whatever value it had before.
     */
    private void loadSupportedDevices() {
        if (barcodeManager != null) {
            deviceList = barcodeManager
                    .getSupportedDevicesInfo();
        }
    }

    /**
     * Audible rejection signal, used on every path that refuses a scan. A new player is created on
     * each call and released when its beep ends. The asset descriptor may be closed right after
     * setDataSource, because the player keeps its own reference.
     */
    public void playBeep() {
        MediaPlayer mp = new MediaPlayer();

        try {

            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }

            // openFd works only on assets stored uncompressed. Any failure here is printed, and
            // the scan is refused without a sound.
            AssetFileDescriptor descriptor = getAssets().openFd("beep.mp3");
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();

            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used for INBOUND, OUTBOUND and DISPATCHED scans. Any returned order is accepted whatever its
     * status, and it is added under the order number the server reports rather than the scanned
     * text. A null order gets a toast but no beep, while a failed request both beeps and toasts.
     */
    private void lookupOrderByBarcode(String barcode) {
        new GetAdminOrderTask(this, apiClient, barcode) {

            @Override
            protected void onSuccess(OrderItem order) throws Exception {
                super.onSuccess(order);
                if (order != null) {
                    BatchOrderUpdateScanActivity.this.barcodeNumber = barcode;
                    addOrderFromItem(order.getOrderNumber(), order);
                } else {
                    ToastUtils.showMessage(BatchOrderUpdateScanActivity.this, getString(R.string.order_not_found));
                }

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                playBeep();
                if (e instanceof IOException) {
                    ToastUtils.showMessage(BatchOrderUpdateScanActivity.this, getString(R.string.order_not_found));
                } else {
                    ToastUtils.showMessage(BatchOrderUpdateScanActivity.this, getString(R.string.order_not_found));
                }
            }

        }.start();
    }

    /**
     * Used for NORMAL scans whose status is neither PICKUP nor DELIVERY. The order is added under
     * its server order number.
     */
    private void lookupScannedOrder(String barcode) {
        new GetAnyOrderTask(this, apiClient, barcode) {

            @Override
            protected void onSuccess(OrderItem order) throws Exception {
                super.onSuccess(order);

                if (order != null) {
                    // For example, an order whose status is CANCELLED is refused with a beep and
                    // the not-found toast. A null order only toasts.
                    if (order.getStatus() != OrderStatus.COMPLETED && order.getStatus() != OrderStatus.CANCELLED) {

                        BatchOrderUpdateScanActivity.this.barcodeNumber = barcode;
                        addOrderFromItem(order.getOrderNumber(), order);
                    } else {
                        playBeep();
                        ToastUtils.showMessage(BatchOrderUpdateScanActivity.this, getString(R.string.order_not_found));
                    }
                } else {
                    ToastUtils.showMessage(BatchOrderUpdateScanActivity.this, getString(R.string.order_not_found));
                }

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                playBeep();
                if (e instanceof IOException) {
                    ToastUtils.showMessage(BatchOrderUpdateScanActivity.this, getString(R.string.order_not_found));
                } else {
                    ToastUtils.showMessage(BatchOrderUpdateScanActivity.this, getString(R.string.order_not_found));
                }
            }

        }.start();
    }

    /**
     * Example: a scan of "ORD123-2" sends "ORD123" to BatchStatusUpdateTask and keeps "ORD123-2"
     * as barcodeNumber. The server's status text then decides, according to this screen's status,
     * whether the order joins the list.
     */
    private void checkOrderStatus(String barcode) {
        // Both values are instance fields. The response puts back this scan's values, as a later
        // scan may have stored its own meanwhile; addScannedOrder reads them, then clears both.
        barcodeNumber = barcode;
        orderNumber = barcode;
        try {
            if (barcode.contains("-")) {
                orderNumber = trimAfterDash(orderNumber);
            }
        } catch (NullPointerException npe) {

        }
        // Final copy of this scan's order number, so the callback can restore it even after later
        // scans have overwritten the field.
        final String number = orderNumber;
        // The task receives the orderStatus field as it stands at this moment.
        new BatchStatusUpdateTask(this, apiClient, orderNumber, orderStatus) {

            @Override
            protected void onSuccess(ApiResponse response) throws Exception {
                super.onSuccess(response);
                BatchOrderUpdateScanActivity.this.barcodeNumber = barcode;
                BatchOrderUpdateScanActivity.this.orderNumber = number;

                try {
                    // A missing or empty response, or the literal text "null", counts as an
                    // unknown order.
                    if (response.getString() != null && !response.getString().equalsIgnoreCase("null") && !response.getString().equalsIgnoreCase("")) {


                        // This local holds the server's status and shadows the field that was
                        // passed to the task.
                        OrderStatus orderStatus = OrderStatus.get(response.getString());

                        // For PICKUP, orders already DISPATCHED or COMPLETED are refused. For
                        // DELIVERY, orders still ACCEPTED or PICKED_UP are refused. Every other
                        // parsed status is added.
                        if (status.equalsIgnoreCase("PICKUP")) {
                            if (orderStatus == OrderStatus.DISPATCHED || orderStatus == OrderStatus.COMPLETED) {
                                playBeep();
                                ToastUtils.showMessage(BatchOrderUpdateScanActivity.this, getString(R.string.order_not_found));
                            } else {
                                addScannedOrder(orderNumber);
                            }

                        } else if (status.equalsIgnoreCase("DELIVERY")) {

                            if (orderStatus == OrderStatus.ACCEPTED || orderStatus == OrderStatus.PICKED_UP) {
                                playBeep();
                                ToastUtils.showMessage(BatchOrderUpdateScanActivity.this, getString(R.string.order_not_found));
                            } else {
                                addScannedOrder(orderNumber);
                            }

                        } else {

                            // Status values other than PICKUP and DELIVERY show a toast without a
                            // beep.
                            ToastUtils.showMessage(BatchOrderUpdateScanActivity.this, getString(R.string.order_not_found));
                        }

                    } else {
                        playBeep();
                        ToastUtils.showMessage(BatchOrderUpdateScanActivity.this, getString(R.string.order_not_found));
                    }

                } catch(NullPointerException npe){
                    playBeep();
                    ToastUtils.showMessage(BatchOrderUpdateScanActivity.this, getString(R.string.error));
                }


            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                playBeep();
                // A 401 goes to logout. Other request errors show the server message,
                // and network failures show the no-connection text. Any other exception only
                // beeps.
                if (e instanceof RequestException) {
                    RequestException requestException = (RequestException) e;
                    if (requestException.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        BatchOrderUpdateScanActivity.this.logout(BatchOrderUpdateScanActivity.this);
                    } else {
                        ToastUtils.showMessage(BatchOrderUpdateScanActivity.this, requestException.getMessage());
                    }
                } else if (e instanceof IOException) {
                    ToastUtils.showMessage(BatchOrderUpdateScanActivity.this, R.string.no_internet_con);
                }

            }

        }.execute();
    }

    /**
     * Returns the text before the first dash; "ORD7-1-3" gives "ORD7". Text without a dash comes
     * back unchanged.
     */
    private String trimAfterDash(String str) {
        String[] strToTrim = null;
        try {
            strToTrim = str.split("-");
            str = strToTrim[0];
        } catch(NullPointerException npe) {

        }
        return str;
    }



    /**
     * Requires emdkManager to be open; onOpened sets it first and onResume checks it for null.
     * Registering this activity as the connection listener is what routes connect and disconnect
     * events to onConnectionChange.
     */
    private void initBarcodeManager() {
        barcodeManager = (BarcodeManager) emdkManager.getInstance(EMDKManager.FEATURE_TYPE.BARCODE);

        // Add connection listener
        if (barcodeManager != null) {
            barcodeManager.addConnectionListener(this);
        }
    }

    /**
     * Does nothing while a scanner is held. Otherwise it opens the device at scannerIndex,
     * attaches this activity's data and status listeners, and enables it. If enabling fails, the
     * scanner is released so that a later call can retry. An empty or null device list stops here
     * without a scanner.
     */
    private void initScanner() {

        if (scanner == null) {

            if ((deviceList != null) && (deviceList.size() != 0)) {

                if (barcodeManager != null)
                    scanner = barcodeManager.getDevice(deviceList.get(scannerIndex));
            } else {
                logStatus("Failed to get the specified scanner device! Please close and restart the application.");
                return;
            }

            if (scanner != null) {

                scanner.addDataListener(this);
                scanner.addStatusListener(this);

                try {
                    scanner.enable();
                } catch (ScannerException e) {
                    logStatus(e.getMessage());
                    releaseScanner();
                }
            } else {
                logStatus("Failed to initialize the scanner device.");
            }
        }
    }

    /**
     * Set in onOpened. It is released and nulled in onClosed and onDestroy, and while it is null
     * onResume skips all EMDK work.
     */
    private EMDKManager emdkManager = null;
    private BarcodeManager barcodeManager = null;
    private Scanner scanner = null;
    private List<ScannerInfo> deviceList = null;
    /**
     * When true, the next IDLE state arms a single soft trigger and resets this flag. Otherwise
     * the hard trigger is used.
     */
    private boolean bSoftTriggerSelected = false;
    /**
     * When true, the next IDLE state applies the decoder parameters and then resets this flag.
     */
    private boolean bDecoderSettingsChanged = false;
    /**
     * Set while the tracked scanner is disconnected, which stops onStatus from issuing a read.
     */
    private boolean bExtScannerDisconnected = false;
    /**
     * Serializes initScanner and releaseScanner when onConnectionChange runs them.
     */
    private final Object lock = new Object();

    /**
     * On API 23 and later without camera permission, this requests it with code 1005 and returns.
     * onRequestPermissionsResult calls startScanning again once permission is granted. If the
     * layout has no barcode_fragment, findFragmentById returns null, and the resulting
     * NullPointerException shows the generic toast.
     */
    private void startCameraScanner() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1005);
                return;
            }
        }

        try {
            barcodeReader2 = (BarcodeReaderFragment) getSupportFragmentManager().
                    findFragmentById(R.id.barcode_fragment);
            barcodeReader2.setListener(new BarcodeReaderFragment.BarcodeReaderListener() {
                @Override
                public void onScanned(Barcode barcode) {
                    try {
                        if (operationName.equalsIgnoreCase("NORMAL")) {
                            // NORMAL camera scans accept only CODE_128 barcodes, and any other
                            // format is dropped silently. The warehouse and driver operations
                            // accept every format.
                            if (barcode.format == Barcode.CODE_128) {

                                if (status.equalsIgnoreCase("PICKUP") || status.equalsIgnoreCase("DELIVERY")) {

                                    checkOrderStatus(barcode.rawValue);
                                } else {
                                    lookupScannedOrder(barcode.rawValue);
                                }
                            }
                        } else if (operationName.equalsIgnoreCase("INBOUND") || operationName.equalsIgnoreCase("OUTBOUND") || operationName.equalsIgnoreCase("DISPATCHED")) {
                            lookupOrderByBarcode(barcode.rawValue);
                        }
                    } catch(NullPointerException npe) {

                    }
                }

                @Override
                public void onCameraPermissionDenied() {
                    ToastUtils.showMessage(BatchOrderUpdateScanActivity.this, getString(R.string.permission_camera));
                }

                @Override
                public void onScannedMultiple(List<Barcode> l) {

                }

            });
        } catch (NullPointerException npe) {
            ToastUtils.showMessage(BatchOrderUpdateScanActivity.this, "Oops! something went wrong.");
        }
    }


    /**
     * Builds a new adapter over an empty list each time it is called, which drops the rows shown
     * so far. refreshOrderList then refills it only when selectedOrders holds orders.
     */
    private void setupRecyclerView() {
        ArrayList<OrderNumberItem> arrayList = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BatchOrderAdapter(this, arrayList);
        recyclerView.setAdapter(adapter);
        refreshOrderList();
    }

    /**
     * Multibox mode requires every barcode of every order to be scanned. Otherwise each order's
     * scannedCount must equal its notScannedCount. A NullPointerException or
     * IndexOutOfBoundsException, for example an order with no barcode list in multibox mode,
     * counts as not scanned.
     */
    private boolean allItemsScanned(List<OrderNumberItem> data) {

        try {
            if (AppPreferences.getSettings().getMultiboxEnable()) {
                for (int i = 0; i < data.size(); i++) {

                    List<BarcodeScanned> list = data.get(i).getBarcodes();
                    for (int j = 0; j < list.size(); j++) {

                        if (!list.get(j).isScanned()) {
                            return false;
                        }
                    }
                }
            } else {

                for (int i = 0; i < data.size(); i++) {

                    // For example, counts of 2 and 2 pass, while 1 and 2 fail the whole batch.
                    if (data.get(i).scannedCount != data.get(i).notScannedCount) {
                        return false;
                    }
                }
                //All Loop finiesh then return true
                return true;
            }
        } catch(NullPointerException | IndexOutOfBoundsException npe) {
            return false;
        }
        return true;
    }

    /**
     * Routes by status alone; operationName is not consulted here. Each entry in the collection
     * starts its own request.
     */
    private void processScanData(ArrayList<ScanDataCollection.ScanData> scanData) {
        for (ScanDataCollection.ScanData data : scanData) {
            try {
                if ("PICKUP".equalsIgnoreCase(status) || "DELIVERY".equalsIgnoreCase(status)) {

                    checkOrderStatus(data.getData());
                } else {
                    lookupScannedOrder(data.getData());
                }
            } catch(NullPointerException npe) {

            }
        }
    }

    /**
     * Does nothing when selectedOrders is null or empty. Otherwise it loads those orders into the
     * adapter together with their numbers.
     */
    private void refreshOrderList() {
        if (selectedOrders != null && selectedOrders.size() > 0) {
            adapter.setData(selectedOrders);
            List<String> listNumber = new ArrayList<>();
            for (int i = 0; i < selectedOrders.size(); i++) {
                listNumber.add(selectedOrders.get(i).getNumber());
            }
            adapter.setOrderNumbers(listNumber);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Accepts request codes 1 and 2 with RESULT_OK, and returns null in every other case. A
     * missing orientation extra reads back as the Integer.MIN_VALUE default and is turned into
     * null, so a real orientation is never confused with an absent one.
     */
    public static ScanResult parseScanResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1 && requestCode != 2) {
            return null;
        }

        if (resultCode == Activity.RESULT_OK) {
            String result = data.getStringExtra("SCAN_RESULT");
            String format = data.getStringExtra("SCAN_RESULT_FORMAT");
            byte[] rawBytes = data.getByteArrayExtra("SCAN_RESULT_BYTES");

            int intentOrientation = data.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
            Integer orientation = (intentOrientation == Integer.MIN_VALUE) ? null : intentOrientation;
            String errorCorrectionLevel = data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
            String imagePath = data.getStringExtra("SCAN_RESULT_IMAGE_PATH");

            return new ScanResult(result, format, rawBytes, orientation, errorCorrectionLevel,
                    imagePath);
        }

        return null;
    }

    /**
     * Turns on EAN-8, EAN-13, Code 39 and Code 128 and writes the config back. Other decoder
     * settings stay as read from the scanner. onStatus calls this only on IDLE when
     * bDecoderSettingsChanged is set.
     */
    private void applyDecoderParams() {
        if (scanner != null) {
            try {
                ScannerConfig config = scanner.getConfig();

                config.decoderParams.ean8.enabled = true;
                config.decoderParams.ean13.enabled = true;
                config.decoderParams.code39.enabled = true;
                config.decoderParams.code128.enabled = true;

                scanner.setConfig(config);
            } catch (ScannerException e) {
                logStatus(e.getMessage());
            }
        }
    }


    // Scanner status messages are not shown anywhere.
    private void logStatus(String message) {
    }

    /**
     * Called from onCreate, after each returned scan in onActivityResult, and after camera
     * permission is granted. It uses the built-in scanner when that scanner is available and the
     * preference is "Barcode scanner" or "not_selected_yet", and the camera otherwise.
     */
    private void startScanning() {

        if (HoneywellScannerManager.INSTANCE.isAvailable()) {

            if (AppPreferences.getScannerType().equalsIgnoreCase("Barcode scanner") || AppPreferences.getScannerType().equalsIgnoreCase("not_selected_yet")) {
                // The scanner is initialized before it is resumed. A NullPointerException on
                // resume only shows a toast, and the camera is not tried as a fallback.
                HoneywellScannerManager.INSTANCE.initialize();
                try {
                    HoneywellScannerManager.resume();
                } catch(NullPointerException npe){
                    ToastUtils.showMessage(this, "Resuming the scanner Error..");
                }
            } else {
                startCameraScanner();
            }

        } else {
            startCameraScanner();
        }

    }

    /**
     * Order numbers that are empty or contain "*", "." or "/" are not added. Both scan fields are
     * still cleared and the count label refreshed. The label shows the adapter's checked items,
     * for example "Scanned - 3" when the string reads so.
     */
    private void addScannedOrder(String orderNumber) {
        OrderNumberItem item = new OrderNumberItem();
        item.number = orderNumber;
        item.barcodeNumber = barcodeNumber;

        try {
            if (!TextUtils.isEmpty(orderNumber) && !orderNumber.contains("*") && !orderNumber.contains(".") && !orderNumber.contains("/")) {
                adapter.addScannedItem(item, this);
            }
            barcodeNumber = "";
            this.orderNumber = "";
            tvOrderCount.setText(getString(R.string.status_scanned) + " - " + adapter.getCheckedItems().size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the same filter as addScannedOrder, but hands the adapter the full server order
     * along with the item.
     */
    private void addOrderFromItem(String orderNumber, OrderItem order) {
        OrderNumberItem item = new OrderNumberItem();
        item.number = orderNumber;
        item.barcodeNumber = barcodeNumber;

        try {
            if (!TextUtils.isEmpty(orderNumber) && !orderNumber.contains("*") && !orderNumber.contains(".") && !orderNumber.contains("/")) {
                adapter.addScannedItemWithOrder(item, order, this);
            }
            barcodeNumber = "";
            this.orderNumber = "";
            tvOrderCount.setText(getString(R.string.status_scanned) + " - " + adapter.getCheckedItems().size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles only request code 1. A result with non-empty contents is routed by status, and
     * scanning restarts afterwards; empty or cancelled results do not restart it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            ScanResult scanResult = parseScanResult(requestCode, resultCode, data);

            if (scanResult != null) {
                if (!TextUtils.isEmpty(scanResult.getContents())) {
                    String barcode = scanResult.getContents();


                    try {
                        if (status.equalsIgnoreCase("PICKUP") || status.equalsIgnoreCase("DELIVERY")) {

                            checkOrderStatus(barcode);
                        } else {
                            lookupScannedOrder(barcode);
                        }
                    } catch(NullPointerException npe) {

                    }

                    startScanning();
                }
            }
        }
    }

    /**
     * EMDK calls this once the manager is ready. The order of steps matters: the barcode manager
     * must exist before the device list can be read, and any stale scanner is released so that
     * initScanner, which skips when a scanner is held, opens a fresh one.
     */
    @Override
    public void onOpened(EMDKManager emkManager) {
        DebugLog.print("EMDKManager init....");

        emdkManager = emkManager;
        initBarcodeManager();

        loadSupportedDevices();

        bSoftTriggerSelected = false;
        bExtScannerDisconnected = false;

        // if scanner got disconnected, then the scanner object will be assigned to null.
        // we would want to release the scanner object, before re-creating it.
        releaseScanner();

        initScanner();
    }

    /**
     * Releases the manager and nulls it, so onResume no longer rebuilds the scanner.
     */
    @Override
    public void onClosed() {
        if (emdkManager != null) {
            emdkManager.release();
            emdkManager = null;
        }
    }

    /**
     * Only SUCCESS collections are handled. Processing is posted to the UI thread because it
     * touches views and starts tasks.
     */
    @Override
    public void onData(ScanDataCollection scanDataCollection) {
        DebugLog.print("ScanDataCollection ....");
        if ((scanDataCollection != null) && (scanDataCollection.getResult() == ScannerResults.SUCCESS)) {
            ArrayList<ScanDataCollection.ScanData> scanData = scanDataCollection.getScanData();
            runOnUiThread(() -> {
                processScanData(scanData);
            });
        }
    }

    /**
     * Each IDLE state re-arms the trigger, applies any pending decoder change and issues a new
     * read unless one is pending or the scanner is disconnected. This keeps the scanner ready for
     * the next trigger press. All other states only build a status text that logStatus discards.
     */
    @Override
    public void onStatus(StatusData statusData) {
        DebugLog.print("StatusData ....");
        StatusData.ScannerStates state = statusData.getState();
        switch (state) {
            case IDLE:

                statusString = statusData.getFriendlyName() + " is enabled and idle...";
                logStatus(statusString);
                if (bSoftTriggerSelected) {
                    scanner.triggerType = Scanner.TriggerType.SOFT_ONCE;
                    bSoftTriggerSelected = false;
                } else {
                    scanner.triggerType = Scanner.TriggerType.HARD;
                }

                if (bDecoderSettingsChanged) {
                    applyDecoderParams();
                    bDecoderSettingsChanged = false;
                }

                if (!scanner.isReadPending() && !bExtScannerDisconnected) {
                    try {
                        scanner.read();
                    } catch (ScannerException e) {
                        logStatus(e.getMessage());
                    }
                }
                break;
            case WAITING:
                statusString = "Scanner is waiting for trigger press...";
                logStatus(statusString);
                break;

            case SCANNING:
                statusString = "Scanning...";
                logStatus(statusString);
                break;

            case DISABLED:
                statusString = statusData.getFriendlyName() + " is disabled.";
                logStatus(statusString);
                break;
            case ERROR:
                statusString = "An error has occurred.";
                logStatus(statusString);
                break;
            default:
                break;
        }
    }

    /**
     * Only changes to the device at scannerIndex, matched by friendly name, open or release the
     * scanner, under the lock. A change on any other device just clears bExtScannerDisconnected.
     * The local status shadows the field and is used only for the discarded log text.
     */
    @Override
    public void onConnectionChange(ScannerInfo scannerInfo, BarcodeManager.ConnectionState connectionState) {
        String status;
        String scannerName = "";
        String statusExtScanner = connectionState.toString();
        String scannerNameExtScanner = scannerInfo.getFriendlyName();

        if (deviceList.size() != 0) {
            scannerName = deviceList.get(scannerIndex).getFriendlyName();
        }


        if (scannerName.equalsIgnoreCase(scannerNameExtScanner)) {

            switch (connectionState) {
                case CONNECTED:
                    bSoftTriggerSelected = false;
                    synchronized (lock) {
                        initScanner();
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
            logStatus(status);

        } else {
            bExtScannerDisconnected = false;
            status = statusString + " " + scannerNameExtScanner + ":" + statusExtScanner;
            logStatus(status);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses only the built-in scanner; a NullPointerException from it is ignored. The EMDK
     * scanner stays held.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (HoneywellScannerManager.INSTANCE.isAvailable()) {
                HoneywellScannerManager.pause();
            }
        } catch(NullPointerException npe){

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Releases the built-in scanner, unregisters from the EventBus and releases the EMDK manager.
     * A failure in any of the first two steps does not stop the ones after it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActive = false;
        try {
            if (HoneywellScannerManager.INSTANCE.isAvailable()) {
                HoneywellScannerManager.release();
            }
        } catch(NullPointerException npe){

        }

        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (emdkManager != null) {
            emdkManager.release();
            emdkManager = null;
        }
    }

    /**
     * Code 1005 matches the request in startCameraScanner. A denial or an empty result does
     * nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1005 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startScanning();
        }
    }

    /**
     * Reads from the built-in scanner arrive here on the main thread. They follow the camera
     * routing but skip its format check. A NullPointerException shows a toast containing the raw
     * barcode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BarcodeHolder barcodeHolder) {
        try {
            if (operationName.equalsIgnoreCase("NORMAL")) {

                if (status.equalsIgnoreCase("PICKUP") || status.equalsIgnoreCase("DELIVERY")) {
                    checkOrderStatus(barcodeHolder.barcode);
                } else {
                    lookupScannedOrder(barcodeHolder.barcode);

                }

            } else if (operationName.equalsIgnoreCase("INBOUND") || operationName.equalsIgnoreCase("OUTBOUND") || operationName.equalsIgnoreCase("DISPATCHED")) {
                lookupOrderByBarcode(barcodeHolder.barcode);

            }

        } catch(NullPointerException npe) {
            ToastUtils.showMessage(BatchOrderUpdateScanActivity.this, "Exception-"+barcodeHolder.barcode);
        }
    }

    /**
     * If the EMDK manager is open, this rebuilds the barcode manager and device list and then
     * calls initScanner, which does nothing while a scanner is still held.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (HoneywellScannerManager.INSTANCE.isAvailable()) {
                HoneywellScannerManager.resume();
            }
        } catch(NullPointerException npe){
            
        }

        if (emdkManager != null) {
            initBarcodeManager();
            loadSupportedDevices();
            initScanner();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from the submit screen, rebuilds the adapter from the orders left in selectedOrders.
        // With nothing there, as after switching apps before submitting, the scans shown are kept.
        if (selectedOrders != null && selectedOrders.size() > 0) {
            setupRecyclerView();
            refreshOrderList();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

}
