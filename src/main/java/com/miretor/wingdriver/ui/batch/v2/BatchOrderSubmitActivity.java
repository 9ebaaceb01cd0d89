/*
 * Final step of a batch update. It lists the orders in the shared
 * BatchOrderUpdateScanActivity.selectedOrders and lets the user tick some. It then sends them
 * either as a status update (OPERATION NORMAL, using the status extra) or as an INBOUND, OUTBOUND
 * or DISPATCHED transfer. Complete leads to proceedWithConfirmation; for pickup and delivery, this
 * first opens a signature dialog, then a photo dialog, and each dialog's id returns as an EventBus
 * event that reruns it. Yes in the confirmation dialog starts the matching task, whose callbacks
 * trim or clear the selections and leave the screen.
 */
package com.miretor.wingdriver.ui.batch.v2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.data.OrderNumberItem;
import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.db.model.SignatureItem;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.batch.BatchOrderUpdateTask;
import com.miretor.wingdriver.ui.batch.ImageUploadDialog;
import com.miretor.wingdriver.ui.batch.SignatureDialog;
import com.miretor.wingdriver.ui.batch.v2.driver.DriverModel;
import com.miretor.wingdriver.ui.batch.v2.warehouse.WareHouseModel;
import com.miretor.wingdriver.utility.AuthCallback;
import com.miretor.wingdriver.utility.SnackbarUtils;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.works.SyncDatabaseWorker2;
import com.symbol.emdk.EMDKManager;
import com.symbol.emdk.barcode.BarcodeManager;
import com.symbol.emdk.barcode.Scanner;
import com.symbol.emdk.barcode.ScannerInfo;
import com.thabit.driver.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class BatchOrderSubmitActivity extends BaseActivity2 implements AuthCallback {
    private List<OrderNumberItem> list;

    @BindView(R.id.recycler)
    RecyclerView recyclerView;

    @BindView(R.id.btnComplete)
    TextView btnComplete;
    private EMDKManager emdkManager = null;
    private BarcodeManager barcodeManager = null;
    private Scanner scanner = null;
    private List<ScannerInfo> deviceList = null;
    private boolean bSoftTriggerSelected = false;
    private boolean bDecoderSettingsChanged = false;
    private boolean bExtScannerDisconnected = false;
    private final Object lock = new Object();
    private int scannerIndex = 0;
    private String statusString = "";
    /**
     * Holds the OPERATION extra. It is compared, ignoring case, with NORMAL, INBOUND, OUTBOUND and
     * DISPATCHED to choose the title, header, dialog flow, confirmation text and task.
     */
    private String operationName = "";
    /**
     * Stays null until a SignatureItem event arrives. Once set it is kept, so later submissions
     * from this screen reuse it and skip the signature dialog.
     */
    private Long signatureId;
    /**
     * Set only by a positive Long event. Like signatureId, it is not cleared after a submission.
     */
    private Long photoId;
    /**
     * Read from the driverselected extra for OUTBOUND and DISPATCHED. It is named in their
     * confirmation text and passed to the transfer task.
     */
    private DriverModel driverModel;
    /**
     * Chosen in submitStatusUpdate just before a task starts. If it is null at that point, nothing
     * is sent.
     */
    private OrderStatus orderStatus;
    private BatchOrderAdapter adapter;
    /**
     * Read from the warehouse extra for INBOUND and OUTBOUND, and stays null otherwise. The
     * INBOUND confirmation text reads its name.
     */
    private WareHouseModel wareHouseModel;

    @BindView(R.id.llWareHouse)
    LinearLayout llWareHouse;
    @BindView(R.id.txtToName)
    TextView txtToName;
    @BindView(R.id.txtWarehouseName)
    TextView txtWarehouseName;
    @BindView(R.id.txtWarehouseAddress)
    TextView txtWarehouseAddress;
    /**
     * Holds the status extra. It is the title for NORMAL operations and the key that
     * submitStatusUpdate maps to an OrderStatus.
     */
    private String status = "";



    /**
     * This activity's own list, rebuilt from the ticked items on each Complete click. It is what
     * the dialog counts and what gets submitted, and it is separate from the shared list the
     * adapter shows.
     */
    List<OrderNumberItem> selectedOrders = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_submit);
        ButterKnife.bind(this);
        // Registered here and unregistered in onDestroy, so signature and photo results reach the
        // two onMessageEvent handlers while the activity exists.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);


        try {
            // Extras read here are status and OPERATION, plus, depending on the operation, the
            // serializable warehouse and driverselected models.
            status = getExtraString("status");
            operationName = getExtraString("OPERATION");

            if (operationName.equalsIgnoreCase("INBOUND")){
                // INBOUND reads only the warehouse. If it is missing, the header row is hidden
                // rather than left empty.
                wareHouseModel = (WareHouseModel) getSerializableParam("warehouse");

                if (wareHouseModel != null){
                    llWareHouse.setVisibility(View.VISIBLE);
                    txtToName.setText(getString(R.string.to_warehouse));
                    txtWarehouseName.setText(wareHouseModel.getName());
                    txtWarehouseAddress.setText(wareHouseModel.getAddress());
                }else {
                    llWareHouse.setVisibility(View.GONE);
                }
            }else if (operationName.equalsIgnoreCase("OUTBOUND")){
                wareHouseModel = (WareHouseModel) getSerializableParam("warehouse");
                // OUTBOUND keeps the driver for the confirmation text and the transfer, but its
                // header still shows the warehouse.
                driverModel = (DriverModel) getSerializableParam("driverselected");
                if (wareHouseModel != null){
                    llWareHouse.setVisibility(View.VISIBLE);
                    txtToName.setText(getString(R.string.to_warehouse));
                    txtWarehouseName.setText(wareHouseModel.getName());
                    txtWarehouseAddress.setText(wareHouseModel.getAddress());
                }else {
                    llWareHouse.setVisibility(View.GONE);
                }
            }else if (operationName.equalsIgnoreCase("DISPATCHED")){
                // For dispatch, the header shows the driver's name and email in the fields
                // otherwise used for the warehouse.
                driverModel = (DriverModel) getSerializableParam("driverselected");

                if (driverModel != null){
                    llWareHouse.setVisibility(View.VISIBLE);
                    txtToName.setText(getString(R.string.to_driver));
                    txtWarehouseName.setText(driverModel.getName());
                    txtWarehouseAddress.setText(driverModel.getEmail());
                }else {
                    llWareHouse.setVisibility(View.GONE);
                }
            }else {
                // NORMAL and any unknown operation have no target to show.
                llWareHouse.setVisibility(View.GONE);
            }

        } catch (NullPointerException e) {
            // missing extras leave the header as it is
        }

        Toolbar toolbar = findViewById(R.id.screen_default_toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            // NORMAL uses the raw status text as the title, and other operations map to a string
            // resource. For example, OPERATION "outbound" matches ignoring case and shows
            // status_in_transit, while an unknown operation shows its own name.
            if (operationName.equalsIgnoreCase("NORMAL")){
                actionBar.setTitle(status);
            }else {
                actionBar.setTitle((operationName.equalsIgnoreCase("INBOUND")) ? getString(R.string.btn_in_sorting)
                        : (operationName.equalsIgnoreCase("OUTBOUND")) ? getString(R.string.status_in_transit)
                        : (operationName.equalsIgnoreCase("DISPATCHED")) ? getString(R.string.btn_dispatch) : operationName);
            }

            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_icon);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.white));
        }


        setupRecyclerView();
        btnComplete.setText(getString(R.string.complete));
        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCompleteClick();

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // menu_barcode supplies action_scan, which onOptionsItemSelected handles by going back.
        getMenuInflater().inflate(R.menu.menu_barcode, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped so that a failure to unregister is only logged and does not break teardown.
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        else if (item.getItemId() == R.id.action_scan) {
            // The scan action leaves this screen through onBackPressed, just as the up arrow does.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SignatureItem signatureItem) {
        // A result without an id is ignored, and the dialog flow stays where it stopped. A valid
        // id reruns the gate, which then moves on to the photo step.
        if (signatureItem != null && signatureItem.getSignatureId() != null) {
            signatureId = signatureItem.getSignatureId();
            proceedWithConfirmation();
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Long photoId) {
        // Only positive ids count. After one is stored, with a signature already set, the rerun
        // gate opens the confirmation dialog.
        if (photoId != null && photoId > 0) {
            this.photoId = photoId;
            proceedWithConfirmation();
        }
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter wraps the shared static list itself. Removals from that list in the task
        // callbacks therefore show once notifyDataSetChanged runs.
        adapter = new BatchOrderAdapter(this, BatchOrderUpdateScanActivity.selectedOrders);
        recyclerView.setBackgroundColor(Color.WHITE);
        recyclerView.setAdapter(adapter);
    }

    private void showConfirmationDialog() {
        View view = getLayoutInflater().inflate(R.layout.confirmation_dialog, null);
        TextView btnNo = view.findViewById(R.id.btnNo);
        TextView btnYes = view.findViewById(R.id.btnYes);
        TextView txtTitle = view.findViewById(R.id.txtTitle);
        String order = null;
        try {
            // The wording is singular or plural by count. For example, three selected orders
            // render in bold as "3" followed by the orders string, while one order uses
            // titleOrder.
            if (selectedOrders.size() > 1) {
                order = getString(R.string.orders);
            } else {
                order = getString(R.string.titleOrder);
            }

            // Each operation builds its own sentence, and Html.fromHtml renders the <b> parts in
            // bold. INBOUND names the warehouse, while OUTBOUND and DISPATCHED name the driver.
            if (operationName.equalsIgnoreCase("NORMAL")){
                txtTitle.setText(Html.fromHtml(getString(R.string.are_you_sure_to_complete) + " <b>" + selectedOrders.size() + " " + order + "</b> ?"));
            }else if (operationName.equalsIgnoreCase("INBOUND")){
                txtTitle.setText(Html.fromHtml(getString(R.string.inbound_message) + " <b>" + selectedOrders.size() + " " + order + "</b> "+String.format(getString(R.string.inbound_message_to_warehouse), "<b>"+getString(R.string.btn_in_sorting)+"</b>")+" " + wareHouseModel.getName() + " ?"));
            }else if (operationName.equalsIgnoreCase("OUTBOUND")){
                txtTitle.setText(Html.fromHtml(getString(R.string.outbound_message) + " <b>" + selectedOrders.size() + " " + order + "</b> "+String.format(getString(R.string.outbound_message_2), "<b>"+getString(R.string.status_in_transit)+"</b>")+" " + driverModel.getName() + " ?"));
            }else if (operationName.equalsIgnoreCase("DISPATCHED")){
                txtTitle.setText(Html.fromHtml(getString(R.string.dispatch_message) + " <b>" + selectedOrders.size() + " " + order + "</b> "+String.format(getString(R.string.dispatch_message_2), "<b>"+getString(R.string.dispatched)+"</b>")+" " + driverModel.getName() + " ?"));
            }

        } catch (NullPointerException e) {
            // a missing warehouse or driver leaves the title unset
        }

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.customView(view, true);
        // Not cancelable and not auto-dismissed, so only the two buttons below close it, and each
        // must call dismiss() itself.
        builder.cancelable(false);
        builder.autoDismiss(false);
        MaterialDialog dialog = builder.build();
        dialog.show();

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then submitStatusUpdate sends the same selection
                // the dialog counted.
                dialog.dismiss();
                submitStatusUpdate();
            }
        });


    }

    private void submitStatusUpdate() {
        // An alias of selectedOrders, not a copy. Removing items through its iterator after a
        // partial failure also shrinks selectedOrders.
        List<OrderNumberItem> orderNumberItems = selectedOrders;

        if (operationName.equalsIgnoreCase("NORMAL")) {

            // The status text maps to an OrderStatus, ignoring case: "Delivery" gives COMPLETED
            // and "Hold by custom" gives CUSTOMS_HOLD. Any other text leaves orderStatus as it
            // was, which is null on a first submit, and then nothing is sent.
            if (status.equalsIgnoreCase("PICKUP")) {
                orderStatus = OrderStatus.PICKED_UP;
            } else if (status.equalsIgnoreCase("DELIVERY")) {
                orderStatus = OrderStatus.COMPLETED;
            }  else if (status.equalsIgnoreCase("ARRIVED")) {
                orderStatus = OrderStatus.ARRIVED_AT_BORDER;
            }  else if (status.equalsIgnoreCase("SEND TO CUSTOM")) {
                orderStatus = OrderStatus.CLEARING_CUSTOMS;
            }  else if (status.equalsIgnoreCase("RELEASED BY CUSTOMS")) {
                orderStatus = OrderStatus.RELEASED_BY_CUSTOMS;
            }  else if (status.equalsIgnoreCase("HOLD BY CUSTOM")) {
                orderStatus = OrderStatus.CUSTOMS_HOLD;
            }  else if (status.equalsIgnoreCase("DUTY DECLINED")) {
                orderStatus = OrderStatus.DUTY_DECLINED;
            }



            // Sends the items with the stored signature and photo ids, which are null unless the
            // signature and photo steps ran.
            if (orderNumberItems != null && orderNumberItems.size() > 0 && orderStatus != null) {
                new BatchOrderUpdateTask(this, apiClient, orderNumberItems, signatureId, photoId, orderStatus) {
                    @Override
                    protected void onSuccess(List<String> failedList) throws Exception {
                        super.onSuccess(failedList);
                        // On partial failure, submitted items missing from failedList are marked
                        // updated and removed from both the submitted list and the shared
                        // selection. Only the failed orders stay on screen for another try.
                        if (failedList != null && failedList.size() > 0) {
                            SnackbarUtils.showMessage(BatchOrderSubmitActivity.this, R.string.not_updated_all_orders);
                            Iterator<OrderNumberItem> iterator = orderNumberItems.iterator();
                            while (iterator.hasNext()) {
                                OrderNumberItem item = iterator.next();
                                // Example: if items A1 and A2 are sent and failedList is ["A2"],
                                // A1 is marked updated and dropped, while A2 stays with updated
                                // false.
                                item.updated = !failedList.contains(item.number);
                                if (item.updated) {
                                    iterator.remove();
                                    if (BatchOrderUpdateScanActivity.selectedOrders != null && BatchOrderUpdateScanActivity.selectedOrders.size() > 0) {
                                        BatchOrderUpdateScanActivity.selectedOrders.remove(item);
                                    }
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            // A null or empty failedList counts as full success. A database sync
                            // is queued, the checked items and the shared selection are cleared,
                            // and BatchOrderUpdateActivity is brought forward with
                            // FLAG_ACTIVITY_CLEAR_TOP, which finishes any activities above it in
                            // the task.
                            SnackbarUtils.showMessage(BatchOrderSubmitActivity.this, R.string.success_updated);
                            SyncDatabaseWorker2.enqueue(BatchOrderSubmitActivity.this);
                            adapter.getCheckedItems().clear();
                            if (BatchOrderUpdateScanActivity.selectedOrders != null && BatchOrderUpdateScanActivity.selectedOrders.size() > 0) {
                                BatchOrderUpdateScanActivity.selectedOrders.clear();
                            }
                            adapter.notifyDataSetChanged();
                            startActivity(new Intent(BatchOrderSubmitActivity.this, BatchOrderUpdateActivity.class).addFlags(
                                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            ));
                        }
                    }

                    @Override
                    protected void onException(Exception exception) throws RuntimeException {
                        super.onException(exception);
                        // A 401 goes to logout, other request errors show the server's
                        // message, and an IOException is reported as no connection.
                        if (exception instanceof RequestException) {
                            RequestException requestException = (RequestException) exception;
                            if (requestException.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                logout(BatchOrderSubmitActivity.this);
                            } else {
                                ToastUtils.showMessage(BatchOrderSubmitActivity.this, requestException.getMessage());
                            }
                        } else if (exception instanceof IOException) {
                            ToastUtils.showMessage(BatchOrderSubmitActivity.this, R.string.no_internet_con);
                        } else {
                            ToastUtils.showMessage(BatchOrderSubmitActivity.this, R.string.error);
                        }
                    }
                }.start();
            }
        } else if (operationName.equalsIgnoreCase("INBOUND")) {
            // Transfers set the status by operation and ignore the status extra: INBOUND gives
            // IN_SORTING_FACILITY, OUTBOUND gives IN_TRANSIT and DISPATCHED gives DISPATCHED.
            orderStatus = OrderStatus.IN_SORTING_FACILITY;
            submitTransfer(orderNumberItems);
        } else if (operationName.equalsIgnoreCase("OUTBOUND")) {
            orderStatus = OrderStatus.IN_TRANSIT;
            submitTransfer(orderNumberItems);
        } else if (operationName.equalsIgnoreCase("DISPATCHED")) {
            orderStatus = OrderStatus.DISPATCHED;
            submitTransfer(orderNumberItems);
        }

    }


    private void onCompleteClick() {
        // Only entries whose isCheckMark is set are copied, so selectedOrders holds exactly the
        // orders ticked at this click. If none are ticked, a toast asks for a selection and
        // nothing else happens.
        List<OrderNumberItem> items = adapter.getCheckedItems();
        selectedOrders.clear();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isCheckMark) {
                selectedOrders.add(items.get(i));
            }
        }
        if (selectedOrders.size() > 0) {
            proceedWithConfirmation();
        } else {
            ToastUtils.showMessage(BatchOrderSubmitActivity.this, R.string.select_items);
        }
    }

    private void proceedWithConfirmation() {
        // This gate is called from Complete and from both event handlers. Each call shows at most
        // one dialog and then returns.
        if (operationName.equalsIgnoreCase("NORMAL")){
            // Only pickup and delivery need proof, the signature first and then the photo. For
            // example, a pickup with neither id opens SignatureDialog; after its event the rerun
            // opens ImageUploadDialog, and after that event the rerun reaches the confirmation.
            if (status.equalsIgnoreCase("PICKUP") || status.equalsIgnoreCase("DELIVERY")) {
                if (signatureId == null) {
                    new SignatureDialog()
                            .show(getSupportFragmentManager(), "signature_dialog");
                    return;
                } else {
                    if (photoId == null) {
                        new ImageUploadDialog()
                                .show(getSupportFragmentManager(), "photo_dialog");
                        return;
                    }
                }
            }

            showConfirmationDialog();
        }else {
            // Transfer operations go straight to confirmation, without a signature or photo.
            showConfirmationDialog();
        }
    }

    private void submitTransfer(List<OrderNumberItem> orderNumberItems){
        // Uses the same guard as the status path. The warehouse and driver models from the extras
        // are sent along with the items.
        if (orderNumberItems != null && orderNumberItems.size() > 0 && orderStatus != null) {
            new BatchUpdateOrderTask(BatchOrderSubmitActivity.this, apiClient, orderNumberItems, signatureId, photoId, orderStatus, wareHouseModel,driverModel) {
                @Override
                protected void onSuccess(Boolean response) throws Exception {
                    super.onSuccess(response);
                    // true means the transfer succeeded: the selections are cleared and
                    // BatchOperationActivity is brought forward with FLAG_ACTIVITY_CLEAR_TOP.
                    // false shows a generic error and keeps everything for another try.
                    if (response) {
                        SnackbarUtils.showMessage(BatchOrderSubmitActivity.this, getString(R.string.success_updated));
                        adapter.getCheckedItems().clear();
                        if (BatchOrderUpdateScanActivity.selectedOrders != null && BatchOrderUpdateScanActivity.selectedOrders.size() > 0) {
                            BatchOrderUpdateScanActivity.selectedOrders.clear();
                        }
                        adapter.notifyDataSetChanged();
                        startActivity(new Intent(BatchOrderSubmitActivity.this, BatchOperationActivity.class).addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        ));
                    }else {
                        ToastUtils.showMessage(BatchOrderSubmitActivity.this, R.string.error);
                    }
                }

                @Override
                protected void onException(Exception exception) throws RuntimeException {
                    super.onException(exception);
                    // Error handling matches the status update task's onException above.
                    if (exception instanceof RequestException) {
                        RequestException requestException = (RequestException) exception;
                        if (requestException.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            logout(BatchOrderSubmitActivity.this);
                        } else {
                            ToastUtils.showMessage(BatchOrderSubmitActivity.this, requestException.getMessage());
                        }
                    } else if (exception instanceof IOException) {
                        ToastUtils.showMessage(BatchOrderSubmitActivity.this, R.string.no_internet_con);
                    } else {
                        ToastUtils.showMessage(BatchOrderSubmitActivity.this, R.string.error);
                    }
                }
            }.start();
        }
    }






}
