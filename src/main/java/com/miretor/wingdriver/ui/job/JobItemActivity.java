/*
 * Shows one pickup job: the contact and address header, the job's orders loaded from the server, a
 * status banner with the next action, and a map panel that slides in over the order list. onCreate
 * reads the job from the "order" extra, binds the views, asks for the map and starts the order
 * load, whose result renders the status through updateStatusUi. The status button moves the job
 * from ACCEPTED to ON_PICK_UP to ARRIVED through updateJobStatus, and at ARRIVED it opens
 * CompleteJobScanActivity with orderList handed over through a static holder. Final outcomes come
 * back as a FailedJobReasonEvent, which replaces orderJobStatusDTOList and the signature before
 * the matching final status is sent. orderList and orderJobStatusDTOList are shared across these
 * steps and are matched by order number. A call to the sender is logged as a TempPhoneRecord
 * before the dialer opens.
 */
package com.miretor.wingdriver.ui.job;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.data.ChargeType;
import com.miretor.wingdriver.data.CourierType;
import com.miretor.wingdriver.data.FailedJobReasonEvent;
import com.miretor.wingdriver.data.JobRefresh;
import com.miretor.wingdriver.data.JobUpdateDTO;
import com.miretor.wingdriver.data.OrderJobStatusDTO;
import com.miretor.wingdriver.data.OrderSignatureDTO;
import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.db.model.AbstractTempPhoneRecord;
import com.miretor.wingdriver.db.model.ChargeItem;
import com.miretor.wingdriver.db.model.Currency;
import com.miretor.wingdriver.db.model.Location;
import com.miretor.wingdriver.db.model.OrderItem;
import com.miretor.wingdriver.db.model.TempPhoneRecord;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.utility.AuthCallback;
import com.miretor.wingdriver.utility.FontUtils;
import com.miretor.wingdriver.utility.ObservableUtils;
import com.miretor.wingdriver.utility.PermissionUtils;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.utility.ViewUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.thabit.driver.R;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import timber.log.Timber;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static com.miretor.wingdriver.data.OrderStatus.ACCEPTED;
import static com.miretor.wingdriver.data.OrderStatus.ALL_FAILED;
import static com.miretor.wingdriver.data.OrderStatus.ARRIVED;
import static com.miretor.wingdriver.data.OrderStatus.ASSIGNED_TO_COURIER;
import static com.miretor.wingdriver.data.OrderStatus.COMPLETED;
import static com.miretor.wingdriver.data.OrderStatus.NEW_ORDER;
import static com.miretor.wingdriver.data.OrderStatus.ON_PICK_UP;
import static com.miretor.wingdriver.data.OrderStatus.PARTIAL_COMPLETE;
import static com.miretor.wingdriver.data.OrderStatus.PICKED_UP;
import static com.miretor.wingdriver.data.OrderStatus.UNASSIGNED;

/**
 * Listens for clicks on the seven views registered in onCreate and for the map callback. onCreate
 * sets item before it starts the map or the order load, because both callbacks read the locations
 * and status taken from it.
 */
public class JobItemActivity extends BaseActivity2 implements View.OnClickListener,
        OnMapReadyCallback, AuthCallback {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.iconCompany)
    TextView iconCompany;
    @BindView(R.id.iconCompanyMap)
    TextView iconCompanyMap;
    @BindView(R.id.tvClientName)
    TextView tvClientName;
    @BindView(R.id.tvClientNameMap)
    TextView tvClientNameMap;
    @BindView(R.id.tvAddressName1)
    TextView tvAddressName1;
    @BindView(R.id.tvAddressName1Map)
    TextView tvAddressName1Map;
    @BindView(R.id.tvAddressName2)
    TextView tvAddressName2;
    @BindView(R.id.tvAddressName2Map)
    TextView tvAddressName2Map;
    @BindView(R.id.tvOrderCount)
    TextView tvOrderCount;
    @BindView(R.id.tvStatusName)
    TextView tvStatusName;
    @BindView(R.id.statusButton)
    Button statusButton;
    @BindView(R.id.fab_show_map)
    FloatingActionButton fabShowMap;
    @BindView(R.id.dataLayout)
    RelativeLayout dataLayout;
    @BindView(R.id.showMapImageClose)
    ImageView showMapImageClose;
    @BindView(R.id.orderListLayout)
    LinearLayout orderListLayout;
    @BindView(R.id.mapLayout)
    RelativeLayout mapLayout;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.toolbarLayout)
    RelativeLayout toolbarLayout;
    @BindView(R.id.textLayouts)
    LinearLayout textLayouts;
    @BindView(R.id.failedJobButton)
    ImageView failedJobButton;
    @BindView(R.id.phoneButton)
    ImageView phoneCallButton;
    @BindView(R.id.btnLaserScan)
    Button btnLaserScan;
    /**
     * Found by id in onCreate. findMapView reads its root view, so the map buttons can only be
     * moved once the fragment has built its view.
     */
    private SupportMapFragment mapFragment;
    /**
     * Stays null until onMapReady. enableMyLocation and updateMyMarker call into it, so the map
     * panel depends on the map having loaded.
     */
    private GoogleMap mGoogleMap;
    /**
     * The loader replaces this list rather than refilling it. Each adapter keeps its own
     * reference, so every replacement is followed by a new adapter.
     */
    private ArrayList<OrderItem> orderList = new ArrayList<>();
    /**
     * Holds one entry per order. It is built once from orderList while empty, sent whole with each
     * job update, and replaced by the list carried in a FailedJobReasonEvent.
     */
    private ArrayList<OrderJobStatusDTO> orderJobStatusDTOList = new ArrayList<>();
    /**
     * The job passed in the "order" extra. Its status picks both the UI branch and what
     * statusButton does next, and it changes locally only after the server accepts an update.
     */
    private OrderItem item;
    /**
     * Taken with getLocation(false), while pickupLocation below uses getLocation(true).
     */
    private Location dropLocation;
    private Location pickupLocation;
    /**
     * Supplies the currency code for the header total only; each order row uses the currency of
     * its own order.
     */
    private Currency currency;
    /**
     * The single custom marker for the device position. It is removed and re-added on each
     * location change.
     */
    private Marker myMarker;
    /**
     * Set by callSender and given a leading "+" by callPhone. The save callback reads it later, so
     * it must not change between the save and the dial.
     */
    private String phoneNumber;
    /**
     * Starts as an empty DTO. updateJobStatus attaches it only once it holds a signature, which
     * happens after an event replaces it.
     */
    private OrderSignatureDTO signatureDTO;

    /**
     * Moves the map fragment's child views with ids 1 and 2 to the top-right corner. Both get a
     * 10dp right margin and top margins of 105dp and
     * 60dp. At a density of 2.0, 10dp becomes 20px. Views that are absent or not in a
     * RelativeLayout are left alone.
     */
    private void positionMapButtons() {
        View mapView = findMapView(1);
        if (mapView != null && mapView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    mapView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // applyDimension returns a float and the cast truncates it. For example, 105dp at a
            // density of 2.75 is 288.75, which becomes 288px.
            int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    getResources().getDisplayMetrics());
            final int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105,
                    getResources().getDisplayMetrics());
            layoutParams.rightMargin = rightMargin;
            layoutParams.topMargin = topMargin;
            // Setting the params again makes the view lay itself out with the new rules and
            // margins. Changing the object in place does not do that by itself.
            mapView.setLayoutParams(layoutParams);
        }

        mapView = findMapView(2);

        if (mapView != null && mapView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                    mapView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    getResources().getDisplayMetrics());
            final int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    getResources().getDisplayMetrics());
            layoutParams.rightMargin = rightMargin;
            layoutParams.topMargin = topMargin;
            mapView.setLayoutParams(layoutParams);
        }
    }

    /**
     * phoneNumber is cleared first, so a lookup that fails leaves it empty. A later retry from
     * onRequestPermissionsResult then returns early instead of dialing an old number.
     */
    private void callSender() {
        phoneNumber = "";
        Location location = item.getLocation(true);
        if (location == null || TextUtils.isEmpty(location.getValidPhone())) {
            ToastUtils.showMessage(this, R.string.sender_phone_not_valid);
            return;
        }
        phoneNumber = location.getValidPhone();

        // These names are stored on item because callPhone copies them into the TempPhoneRecord,
        // so they must be set before it runs.
        item.setCallerName("Sender(" + location.getContactName() + ")");
        item.setCalledName("Sender: ");
        callPhone();
    }

    /**
     * This dialog is the only way into a call: the positive button goes to onConfirmCall and then
     * callSender, and the negative button only dismisses.
     */
    private void showCallDialog() {
        View view = getLayoutInflater().inflate(R.layout.confirm_call_dialog, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.customView(view, false /* wrapInScrollView */);
        builder.positiveText(R.string.call);
        builder.negativeText(R.string.confirm_to_call_back_btn);
        builder.onPositive(this::onConfirmCall);
        builder.onNegative((dialog, which) -> dialog.dismiss());
        builder.positiveColor(Color.parseColor("#2e3359"));
        builder.negativeColor(Color.parseColor("#2e3359"));
        builder.build().show();
    }

    /**
     * Appends one DTO per order with scanned set to false and sums the order amounts as doubles.
     * Its one caller runs it only while the DTO list is empty, which stops duplicate entries. For
     * example, amounts 12.5 and 7.5 add up to 20.0, so the header shows count "2" and the
     * formatted 20.0 with the job currency code. With no orders nothing is appended and the header
     * text is left as it was.
     */
    private void buildOrderStatuses() {
        if (orderList.size() > 0) {
            Double subTotalAmount = 0.0, amount;
            for (Iterator<OrderItem> orderItemIterator = orderList.listIterator(); orderItemIterator.hasNext(); ) {
                OrderItem orderItem = orderItemIterator.next();
                amount = orderItem.getAmount().doubleValue();
                subTotalAmount = subTotalAmount + amount;
                OrderJobStatusDTO orderJobStatusDTO = new OrderJobStatusDTO();
                orderJobStatusDTO.setOrderNumber(orderItem.getOrderNumber());
                orderJobStatusDTO.setOrderId(orderItem.getId());
                orderJobStatusDTO.setStatus(orderItem.getStatus());
                orderJobStatusDTO.setScanned(false);
                orderJobStatusDTOList.add(orderJobStatusDTO);
            }

            // The arguments go in as order count, formatted subtotal, then currency code, and
            // job_incomplete_orders must expect them in that order.
            tvOrderCount.setText(String.format(
                    getString(R.string.job_incomplete_orders),
                    String.valueOf(orderList.size()),
                    PermissionUtils.formatAmount(subTotalAmount),
                    currency.getCode()));
        }
    }

    /**
     * Fills the same header views as showPickupLocation, so whichever ran last is what shows.
     * onCreate calls this one after pickup, and closing the map calls pickup again. The address
     * and the details both go through toHtml before Html.fromHtml.
     */
    private void showDropLocation() {
        if (dropLocation != null && dropLocation.getAddress() != null) {
            tvAddressName1.setText(Html.fromHtml(PermissionUtils.toHtml(dropLocation.getAddress())));
            tvAddressName1Map.setText(Html.fromHtml(PermissionUtils.toHtml(dropLocation.getAddress())));
        } else {
            tvAddressName1.setText("");
            tvAddressName1Map.setText("");
        }
        if (dropLocation != null && dropLocation.getDetails() != null) {
            tvAddressName2.setText(Html.fromHtml(PermissionUtils.toHtml(dropLocation.getDetails())));
            tvAddressName2Map.setText(Html.fromHtml(PermissionUtils.toHtml(dropLocation.getDetails())));
        } else {
            tvAddressName2.setText("");
            tvAddressName2Map.setText("");
        }
        // The fallback letter is used when there is no drop location or no contact name. Otherwise
        // the first character is upper-cased, so a contact "noor" gives "N".
        String icon = "O";
        if (dropLocation != null && !TextUtils.isEmpty(dropLocation.getContactName())) {
            tvClientName.setText(dropLocation.getContactName());
            tvClientNameMap.setText(dropLocation.getContactName());
            icon = dropLocation.getContactName().substring(0, 1).toUpperCase();
        } else {
            tvClientName.setText("");
            tvClientNameMap.setText("");
        }

        iconCompany.setText(icon);
        iconCompanyMap.setText(icon);
    }

    /**
     * Mirrors showDropLocation for the pickup point, except that the details are parsed by
     * Html.fromHtml directly, without the toHtml step used for the address.
     */
    private void showPickupLocation() {
        if (pickupLocation != null && pickupLocation.getAddress() != null) {
            tvAddressName1.setText(Html.fromHtml(PermissionUtils.toHtml(pickupLocation.getAddress())));
            tvAddressName1Map.setText(Html.fromHtml(PermissionUtils.toHtml(pickupLocation.getAddress())));
        } else {
            tvAddressName1.setText("");
            tvAddressName1Map.setText("");
        }
        if (pickupLocation != null && pickupLocation.getDetails() != null) {
            tvAddressName2.setText(Html.fromHtml(pickupLocation.getDetails()));
            tvAddressName2Map.setText(Html.fromHtml(pickupLocation.getDetails()));
        } else {
            tvAddressName2.setText("");
            tvAddressName2Map.setText("");
        }
        // Gets the same initial-letter fallback as the drop header, so a pickup with no contact
        // shows the fallback letter and empty name views.
        String icon = "O";
        if (pickupLocation != null && !TextUtils.isEmpty(pickupLocation.getContactName())) {
            tvClientName.setText(pickupLocation.getContactName());
            tvClientNameMap.setText(pickupLocation.getContactName());
            icon = pickupLocation.getContactName().substring(0, 1).toUpperCase();
        } else {
            tvClientName.setText("");
            tvClientNameMap.setText("");
        }
        iconCompany.setText(icon);
        iconCompanyMap.setText(icon);
    }

    /**
     * Looks up a child by numeric id under the map fragment's root view. It must run only after
     * the fragment has created that view.
     */
    private View findMapView(int i) {
        return mapFragment.getView().findViewById(i);
    }

    /**
     * Shows the toolbar's titlePanel and fills the job_number format with the job's order number.
     */
    private void setupTitle() {
        RelativeLayout titlePanel = toolbar.findViewById(R.id.titlePanel);
        ViewUtils.setGone(titlePanel, false);
        TextView tvTitle = titlePanel.findViewById(R.id.tvTitle);
        tvTitle.setText(String.format(getResources().getString(R.string.job_number), item.getOrderNumber()));
    }

    /**
     * Fits the MaterialDialog button callback signature. The dialog and the action are ignored.
     */
    private void onConfirmCall(MaterialDialog dialog, DialogAction action) {
        callSender();
    }

    /**
     * Removes the previous marker before adding a new one, so only one device marker is on the
     * map. It is driven by the location-change listener set in onMapReady.
     */
    private void updateMyMarker(android.location.Location location) {
        if (this.myMarker != null) {
            this.myMarker.remove();
        }
        LatLng address = new LatLng(location.getLatitude(), location.getLongitude());
        myMarker = mGoogleMap.addMarker(new MarkerOptions().position(address)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_my_location_marker)));
    }

    /**
     * Passes the cancel flag from the first dialog on to the reason list.
     */
    private void onConfirmFail(Boolean showCancelButton, MaterialDialog dialog, DialogAction action) {
        showReasonDialog(showCancelButton);
    }

    /**
     * Passes false to setGone for fabShowMap, the same value the ACCEPTED branch uses for it. It
     * runs 500 ms after the map closes, through hideFabDelayed.
     */
    private void hideFabShowMap() {
        ViewUtils.setGone(this.fabShowMap, false);
    }

    /**
     * The first of two confirmations. Only the red positive button leads on to the reason list,
     * and the negative button only dismisses.
     */
    private void showFailedDialog(Boolean showCancelButton) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.failed_alert_dialog_title);
        builder.titleGravity(GravityEnum.CENTER);
        builder.titleColor(ContextCompat.getColor(this, R.color.text_color));
        builder.content(R.string.failed_alert_dialog_desc);
        builder.positiveText(R.string.fail_button);
        builder.positiveColor(Color.RED);
        builder.negativeColor(Color.parseColor("#7f8080"));
        builder.negativeText(R.string.cancel_upper);
        builder.onPositive((dialog, which) ->
                onConfirmFail(showCancelButton, dialog, which));
        builder.onNegative((dialog, which) -> dialog.dismiss());
        builder.build().show();
    }

    /**
     * The keys "orderList", "showCancelButton" and "is_picked_failed" are what ReasonListDialog
     * receives. The current orderJobStatusDTOList goes in as a Serializable, and is_picked_failed
     * is always true here.
     */
    private void showReasonDialog(Boolean showCancelButton) {
        Bundle args = new Bundle();
        args.putSerializable("orderList", orderJobStatusDTOList);
        args.putBoolean("showCancelButton", showCancelButton);
        args.putBoolean("is_picked_failed", true);
        ReasonListDialog reasonList = new ReasonListDialog();
        reasonList.setArguments(args);
        reasonList.show(getSupportFragmentManager(), "reason_list_dialog");
    }

    private void hideFabDelayed() {
        // The Handler binds to the looper of the calling thread, which is the main thread for
        // clicks. The 500 ms delay equals the slide duration, so the fab changes after the panels
        // finish moving.
        new Handler().postDelayed(this::hideFabShowMap, 500);
    }

    /**
     * Acts only when location is available and at least one of the fine or coarse permissions is
     * granted; either one is enough. Without a grant it returns and leaves the map untouched.
     * positionMapButtons runs after each toggle, on both open and close.
     */
    private void enableMyLocation(Boolean enableMyLocation) {
        if (PermissionUtils.isLocationAvailable(this)) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            mGoogleMap.setMyLocationEnabled(enableMyLocation);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(enableMyLocation);
            mGoogleMap.getUiSettings().setCompassEnabled(enableMyLocation);
            positionMapButtons();
        }
    }

    /**
     * Returns early on an empty number, and adds "+" when it is missing, so "9665..." becomes
     * "+9665...". The call record is saved first, and the dialer opens only in onSuccess. A save
     * error is logged and no dialer opens.
     */
    private void callPhone() {
        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        if (!phoneNumber.startsWith("+")) {
            phoneNumber = ("+" + phoneNumber);
        }

        // Marks the job as called and stores the final "+"-prefixed number on it before the record
        // is built.
        item.setCall(true);
        item.setCalledPhoneNumber(phoneNumber);

        final TempPhoneRecord tempRec = new TempPhoneRecord();
        tempRec.setCalledName(this.item.getCalledName());
        tempRec.setCallerName(this.item.getCallerName());
        tempRec.setOrderId(this.item.getId());
        tempRec.setNumber(this.phoneNumber);
        tempRec.setTime(System.currentTimeMillis());

        ObservableUtils.applySchedulers(tempRec.save(tempRec))
                .subscribe(new SingleObserver<TempPhoneRecord>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                    }

                    @Override
                    public void onSuccess(@NonNull TempPhoneRecord record) {
                        Timber.d("orderBarcodeItemSaved id:%s", record.getId());
                        try {
                            String dial = "tel:" + phoneNumber;
                            // ACTION_DIAL opens the dialer with the number filled in rather than
                            // placing the call. FLAG_ACTIVITY_NEW_TASK starts it as a new task.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(dial));
                            intent.putExtra(Intent.EXTRA_PHONE_NUMBER, phoneNumber);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // If starting the dialer throws, the saved record is deleted, so no
                            // record stays behind for a call that never began.
                            AbstractTempPhoneRecord.delete(tempRec);
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {
                        Timber.e(throwable, "error orderBarcodeSaved id:%s", item.getId());
                    }
                });
    }

    /**
     * Sends the job id, the status when one is given, a signature only when the DTO holds one, and
     * the whole per-order status list. A null status leaves the status unset on the DTO.
     */
    private void updateJobStatus(final OrderStatus status) {
        final JobUpdateDTO jobUpdateDTO = new JobUpdateDTO();
        jobUpdateDTO.setId(item.getId());
        if (status != null) {
            jobUpdateDTO.setStatus(status);
        }
        if (signatureDTO != null && signatureDTO.getSignature() != null) {
            jobUpdateDTO.setSignatureDTO(signatureDTO);
        }
        jobUpdateDTO.setJobStatuses(orderJobStatusDTOList);
        new JobUpdateTask(this, apiClient, jobUpdateDTO) {
            @Override
            protected void onSuccess(@NonNull Boolean success) throws Exception {
                super.onSuccess(success);
                // On a false result item keeps its old status and the UI is not redrawn.
                // JobRefresh is still posted, as it is on every outcome.
                if (success) {
                    item.setStatus(status);
                    updateStatusUi(status, true);
                }
                EventBus.getDefault().post(new JobRefresh());
            }

            @Override
            protected void onException(@NonNull final Exception e) throws RuntimeException {
                super.onException(e);
                FirebaseCrashlytics.getInstance().recordException(e);
                EventBus.getDefault().post(new JobRefresh());
                if (e instanceof RequestException) {
                    RequestException requestException = (RequestException) e;
                    // A 401 from the server logs the user out. Any other RequestException shows
                    // its own message, and any other exception shows the generic error string.
                    // Every exception is also recorded to Crashlytics first.
                    if (requestException.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        JobItemActivity.this.logout(JobItemActivity.this);
                    } else {
                        ToastUtils.showMessage(JobItemActivity.this, requestException.getMessage());
                    }
                } else {
                    ToastUtils.showMessage(JobItemActivity.this, R.string.error);
                }
            }
        }.start();
    }

    /**
     * Writes the one job status onto every DTO and every order, then sets a new adapter so all
     * rows redraw. For example, moving to ON_PICK_UP with three orders makes all three ON_PICK_UP.
     */
    private void updateOrderStatuses(OrderStatus status) {
        for (int i = 0; i < orderJobStatusDTOList.size(); i++) {
            OrderJobStatusDTO orderJobStatusDTO = orderJobStatusDTOList.get(i);
            orderJobStatusDTO.setStatus(status);
        }

        for (int i = 0; i < orderList.size(); i++) {
            OrderItem orderItem = orderList.get(i);
            orderItem.setStatus(status);
        }
        OrderListAdapter orderListAdapter = new OrderListAdapter(orderList);

        recyclerView.setAdapter(orderListAdapter);
    }

    /**
     * Copies each DTO's status onto the order with the same number, ignoring case, so "ab-1"
     * matches "AB-1". The first match wins, and an order with no matching DTO keeps its status.
     */
    private void syncOrderStatuses() {
        for (OrderJobStatusDTO temp : orderJobStatusDTOList) {
            for (int i = 0; i < orderList.size(); i++) {
                OrderItem orderItem = orderList.get(i);
                if (temp.getOrderNumber().equalsIgnoreCase(orderItem.getOrderNumber())) {
                    orderItem.setStatus(temp.getStatus());
                    break;
                }
            }
        }

        OrderListAdapter orderListAdapter = new OrderListAdapter(orderList);

        recyclerView.setAdapter(orderListAdapter);
    }


    /**
     * afterUpdate is false only for the first render after the order list loads, and true
     * after a successful server update. When it is true, the per-order statuses are rewritten:
     * early statuses copy the job status onto every order, and final statuses copy each order's
     * own status from orderJobStatusDTOList.
     */
    private void updateStatusUi(OrderStatus status, boolean afterUpdate) {
        // Builds the DTO list only when it is empty. The header count and total are set only on
        // that path.
        if (orderJobStatusDTOList.size() <= 0) {
            buildOrderStatuses();
        }
        // Every branch starts with btnLaserScan gone; only the ARRIVED branch brings it back.
        ViewUtils.setGone(btnLaserScan, true);
        // Before acceptance there is no action to take, so the status button, fail button, phone
        // button and map fab are all gone.
        if (Arrays.asList(UNASSIGNED, ASSIGNED_TO_COURIER, NEW_ORDER)
                .contains(status)) {
            tvStatusName.setText(String.format(
                    getResources().getString(R.string.job_status_unassign),
                    String.valueOf(orderList.size())));
            tvStatusName.setBackgroundColor(Color.parseColor("#4556a4"));
            ViewUtils.setGone(statusButton, true);
            ViewUtils.setGone(failedJobButton, true);
            ViewUtils.setGone(phoneCallButton, true);
            ViewUtils.setGone(fabShowMap, true);
        } else if (ACCEPTED.equals(status)) {
            tvStatusName.setText(String.format(
                    getResources().getString(R.string.job_status_assign),
                    String.valueOf(orderList.size())));
            tvStatusName.setBackgroundColor(Color.parseColor("#009788"));
            if (afterUpdate) {
                updateOrderStatuses(status);
            }

            // Each active branch labels statusButton with the status that onClick will send next.
            // ACCEPTED offers ON_PICK_UP, ON_PICK_UP offers ARRIVED, and ARRIVED offers completion
            // through scanning.
            statusButton.setText(OrderStatus.getName(this, ON_PICK_UP));
            statusButton.setBackgroundColor(Color.parseColor("#fdc010"));
            ViewUtils.setGone(fabShowMap, false);
            ViewUtils.setGone(statusButton, false);
            ViewUtils.setGone(failedJobButton, false);
            ViewUtils.setGone(phoneCallButton, false);
        } else if (ON_PICK_UP.equals(status)) {
            tvStatusName.setText(String.format(
                    getResources().getString(R.string.job_status_ontheway),
                    String.valueOf(orderList.size())));
            tvStatusName.setBackgroundColor(Color.parseColor("#fdc010"));
            if (afterUpdate) {
                updateOrderStatuses(status);
            }
            statusButton.setText(OrderStatus.getName(this, ARRIVED));
            statusButton.setBackgroundColor(Color.parseColor("#5e5377"));

            // This branch leaves the fab and phone button as they were, so they keep the state set
            // under ACCEPTED.
            ViewUtils.setGone(statusButton, false);
            ViewUtils.setGone(failedJobButton, true);
        } else if (ARRIVED.equals(status)) {
            tvStatusName.setText(String.format(
                    getResources().getString(R.string.job_status_arrived),
                    String.valueOf(orderList.size())));
            tvStatusName.setBackgroundColor(Color.parseColor("#5e5377"));
            if (afterUpdate) {
                updateOrderStatuses(status);
            }
            statusButton.setText(getResources().getString(R.string.job_status_pickedup_complete));
            statusButton.setBackgroundColor(Color.parseColor("#498fcd"));

            // The scan icon marks that this press opens the scan screen instead of sending a
            // status.
            statusButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_scan_icon, 0, 0, 0);

            ViewUtils.setGone(btnLaserScan, false);
            ViewUtils.setGone(statusButton, false);
            ViewUtils.setGone(failedJobButton, true);
        } else if (PICKED_UP.equals(status)) {
            // Joins the upper-cased picked-up name, a space and the job_status_other text with the
            // order count.
            tvStatusName.setText(getResources().getString(R.string.status_picked_up).toUpperCase() + " " + String.format(
                    getResources().getString(R.string.job_status_other),
                    String.valueOf(orderList.size())));
            tvStatusName.setBackgroundColor(Color.parseColor("#2de3a0"));
            if (afterUpdate) {
                syncOrderStatuses();
            }
            ViewUtils.setGone(statusButton, true);
            ViewUtils.setGone(fabShowMap, true);
            ViewUtils.setGone(failedJobButton, true);
            ViewUtils.setGone(phoneCallButton, true);
            ViewUtils.setGone(mapLayout, true);

        }  else if (COMPLETED.equals(status)) {
            // Final statuses differ per order, so each order takes its own status from the DTO
            // list instead of the job status.
            if (afterUpdate) {
                syncOrderStatuses();
            }
            tvStatusName.setText(String.format(
                    getResources().getString(R.string.job_status_picked_completed),
                    String.valueOf(orderList.size())));
            tvStatusName.setBackgroundColor(Color.parseColor("#8dbf4c"));
            ViewUtils.setGone(statusButton, true);
            ViewUtils.setGone(fabShowMap, true);
            ViewUtils.setGone(failedJobButton, true);
            ViewUtils.setGone(phoneCallButton, true);
            ViewUtils.setGone(mapLayout, true);
        } else if (PARTIAL_COMPLETE.equals(status)) {
            if (afterUpdate) {
                syncOrderStatuses();
            }
            // Unlike COMPLETED and PICKED_UP, the partial and failed branches leave
            // phoneCallButton as it was.
            tvStatusName.setText(String.format(
                    getResources().getString(R.string.job_status_partial_completed),
                    String.valueOf(orderList.size())));
            tvStatusName.setBackgroundColor(Color.parseColor("#00b3fd"));
            ViewUtils.setGone(statusButton, true);
            ViewUtils.setGone(mapLayout, true);
            ViewUtils.setGone(fabShowMap, true);
            ViewUtils.setGone(failedJobButton, true);
        } else if (ALL_FAILED.equals(status)) {
            if (afterUpdate) {
                syncOrderStatuses();
            }
            tvStatusName.setText(String.format(
                    getResources().getString(R.string.job_status_failed),
                    String.valueOf(orderList.size())));
            tvStatusName.setBackgroundColor(Color.parseColor("#EF5350"));
            ViewUtils.setGone(statusButton, true);
            ViewUtils.setGone(fabShowMap, true);
            ViewUtils.setGone(failedJobButton, true);
            ViewUtils.setGone(mapLayout, true);
        } else {
            // Reached by any other status, including null, which a job update started with a null
            // status would produce.
            tvStatusName.setText(String.format(
                    getResources().getString(R.string.job_status_other),
                    String.valueOf(orderList.size())));
            tvStatusName.setBackgroundColor(Color.parseColor("#4556a4"));
            ViewUtils.setGone(statusButton, true);
            ViewUtils.setGone(failedJobButton, true);
            ViewUtils.setGone(phoneCallButton, true);
            ViewUtils.setGone(fabShowMap, true);
            ViewUtils.setGone(mapLayout, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the map: the list slides down, the map slides up, and the my-location layer is
            // turned on. The listener on dataLayout is removed while it is invisible, and the
            // close button puts it back.
            case R.id.fab_show_map:

                slideDown(orderListLayout);
                slideUp(mapLayout);
                enableMyLocation(Boolean.TRUE);
                ViewUtils.setGone(fabShowMap, true);
                ViewUtils.setGone(recyclerView, true);
                dataLayout.setOnClickListener(null);
                ViewUtils.setInvisible(dataLayout, true);
                break;
            case R.id.dataLayout:
                // Same as the fab path, except that taps on the header are ignored before the job
                // is accepted.
                if (Arrays.asList(UNASSIGNED, ASSIGNED_TO_COURIER, NEW_ORDER)
                        .contains(item.getStatus())) {
                    return;
                }
                slideDown(orderListLayout);
                slideUp(mapLayout);
                enableMyLocation(Boolean.TRUE);
                ViewUtils.setGone(fabShowMap, true);
                dataLayout.setOnClickListener(null);
                ViewUtils.setInvisible(dataLayout, true);
                ViewUtils.setGone(recyclerView, true);
                break;
            // Reverses the open path. The header is refilled with the pickup details, which
            // replace the drop details shown since onCreate.
            case R.id.showMapImageClose:
                slideUp(orderListLayout);
                slideDown(mapLayout);
                enableMyLocation(Boolean.FALSE);
                hideFabDelayed();
                dataLayout.setOnClickListener(this);
                ViewUtils.setInvisible(dataLayout, false);
                ViewUtils.setGone(recyclerView, false);
                showPickupLocation();
                break;
            case R.id.statusButton:
                // Dispatches on the local job status. ACCEPTED and ON_PICK_UP send the next
                // status, ARRIVED opens the scan screen, and PICKED_UP does nothing.
                if (ACCEPTED.equals(item.getStatus())) {
                    updateJobStatus(ON_PICK_UP);
                } else if (ON_PICK_UP.equals(item.getStatus())) {
                    updateJobStatus(ARRIVED);
                } else if (ARRIVED.equals(item.getStatus())) {
                    Intent i = new Intent(this, CompleteJobScanActivity.class);
                    i.putExtra("jobId", item.getId());
                    // Passes the orderList reference through the static holder rather than the
                    // intent.
                    CompleteJobScanActivity.OrderDataHolder.setData(orderList);
                    startActivity(i);
                } else if (PICKED_UP.equals(item.getStatus())) {

                }
                break;
            case R.id.failedJobButton:
                showFailedDialog(true);
                break;
            case R.id.phoneButton:
                showCallDialog();
                break;
            case R.id.btnLaserScan:
                // The laser path opens the same scan screen with the "laserScan" extra, and only
                // while the job is ARRIVED.
                if (ARRIVED.equals(item.getStatus())) {
                    Intent i = new Intent(this, CompleteJobScanActivity.class);
                    i.putExtra("jobId", item.getId());
                    CompleteJobScanActivity.OrderDataHolder.setData(orderList);
                    i.putExtra("laserScan", true);
                    startActivity(i);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_item_view_1);

        // Binding must come before any use of the bound fields below.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white_icon);
        }

        setupToolbar(false);

        FontUtils.applyFont("fonts/Blogger_Sans.otf", tvClientName, tvAddressName1, tvAddressName2,
                tvOrderCount, tvStatusName, statusButton, tvClientNameMap, tvAddressName1Map, tvAddressName2Map);

        fabShowMap.setOnClickListener(this);
        dataLayout.setOnClickListener(this);
        showMapImageClose.setOnClickListener(this);
        statusButton.setOnClickListener(this);
        btnLaserScan.setOnClickListener(this);
        failedJobButton.setOnClickListener(this);
        phoneCallButton.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setHasFixedSize(true);

        // Gives the RecyclerView an adapter over the still-empty list; the loader swaps in the
        // real one.
        OrderListAdapter orderListAdapter = new OrderListAdapter(orderList);

        recyclerView.setAdapter(orderListAdapter);

        // The caller must supply the "order" extra. Everything below reads from item, and a
        // missing extra would leave it null.
        item = getIntent().getParcelableExtra("order");
        signatureDTO = new OrderSignatureDTO();

        currency = item.getCurrency();
        pickupLocation = item.getLocation(true);
        dropLocation = item.getLocation(false);

        // Both headers are filled in turn, and the drop call runs last, so the header first shows
        // the drop contact.
        showPickupLocation();
        showDropLocation();

        Geocoder coder = new Geocoder(this, Locale.getDefault());

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map loads asynchronously; onMapReady receives it later and sets mGoogleMap.
        mapFragment.getMapAsync(this);

        setupTitle();
        // Registered before the load starts, and paired with unregister in onDestroy.
        EventBus.getDefault().register(this);

        // On success the loaded list replaces orderList, gets a new adapter and renders the job
        // status with afterUpdate false. Any failure closes the screen.
        new OrderListLoader(this, apiClient, item.getId()) {
            @Override
            protected void onSuccess(@NonNull ArrayList<OrderItem> list) throws Exception {
                super.onSuccess(list);
                orderList = list;
                OrderListAdapter adapter = new OrderListAdapter(orderList);
                recyclerView.setAdapter(adapter);
                updateStatusUi(item.getStatus(), false);
            }

            @Override
            protected void onException(@NonNull Exception e) throws RuntimeException {
                super.onException(e);
                JobItemActivity.this.finish();
            }
        }.loadJobItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregister is printed instead of interrupting teardown.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The pickup point, when the job has one, gets the sender marker and the camera centres on it.
     * The my-location layer starts off and is turned on only when the map panel opens.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        if (pickupLocation != null) {
            LatLng address = new LatLng(pickupLocation.getLat(),
                    pickupLocation.getLon());
            mGoogleMap.addMarker(
                    new MarkerOptions().position(address).title(
                            getResources().getString(R.string.point_title_sender)));
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(address));
        }
        // Uses the same permission gate as enableMyLocation, which turns the layer on later.
        if (PermissionUtils.isLocationAvailable(this)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            mGoogleMap.setMyLocationEnabled(false);
            mGoogleMap.getUiSettings().setZoomControlsEnabled(true);
            mGoogleMap.getUiSettings().setCompassEnabled(false);
        }
        // Reached when location is unavailable or a permission is granted; the early return above
        // skips it otherwise.
        mGoogleMap.setOnMyLocationChangeListener(this::updateMyMarker);
    }

    /**
     * Runs on the main thread, so the update request and the UI redraw it triggers also start from
     * there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FailedJobReasonEvent event) {
        if (event != null) {
            // The list and signature are replaced before any update, so the request carries the
            // per-order outcomes and the signature from the event.
            orderJobStatusDTOList = event.getLists();
            signatureDTO = event.getSignatureDTO();

            // From the completion screen a pickup becomes PICKED_UP and anything else becomes
            // COMPLETED. Otherwise any failure gives ALL_FAILED, and none gives PARTIAL_COMPLETE.
            if (event.isFromCompletedPage()) {
                if (event.isPickup()) {
                    updateJobStatus(OrderStatus.PICKED_UP);
                } else {
                    updateJobStatus(OrderStatus.COMPLETED);
                }
                return;
            }
            if (event.getHasFailed()) {
                updateJobStatus(ALL_FAILED);
            } else {
                updateJobStatus(PARTIAL_COMPLETE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1003 with a first result of granted goes on. The retry reuses the
        // number already stored by callSender.
        if (requestCode != 1003
                || grantResults.length == 0
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        callPhone();
    }

    /**
     * Moves the view down by its own height over 500 ms. fillAfter holds the final position until
     * onAnimationEnd passes true to setGone. A view that has not been laid out has height 0, so it
     * does not move but is still handled at the end.
     */
    public void slideDown(View view) {
        TranslateAnimation animation = new TranslateAnimation(
                0,
                0,
                0,
                view.getHeight());
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ViewUtils.setGone(view, true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(animation);
    }

    public void slideUp(View view) {
        // Made visible before the animation, which runs from its height offset back to its resting
        // place over 500 ms.
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(
                0,
                0,
                view.getHeight(),
                0);
        animation.setDuration(500);
        animation.setFillAfter(true);

        view.startAnimation(animation);
    }

    /**
     * Holds the list it is given, not a copy. When the activity replaces its list it sets a new
     * adapter.
     */
    public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderViewHolder> {

        private List<OrderItem> orderList;

        public OrderListAdapter(List<OrderItem> orderList) {
            this.orderList = orderList;
        }

        @NonNull
        @Override
        public OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item_card_view, parent, false);

            return new OrderViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull OrderViewHolder holder, int position) {

            OrderItem orderItem = orderList.get(position);

            // The courier type is checked before the "fbs" name. The icon is set only when the
            // order has a package item.
            if (orderItem.getPackageItem() != null) {
                if (CourierType.BULLET.equals(orderItem.getPackageItem().getCourierType())) {
                    holder.imageStatus.setImageResource(R.drawable.ic_order_bullet);
                } else if (CourierType.SAME_DAY.equals(orderItem.getPackageItem().getCourierType())) {
                    holder.imageStatus.setImageResource(R.drawable.ic_order_same_day);
                } else if (CourierType.IN_5_DAYS.equals(orderItem.getPackageItem().getCourierType())) {
                    holder.imageStatus.setImageResource(R.drawable.ic_order_in_5_days);
                } else if ("fbs".equalsIgnoreCase(orderItem.getPackageItem().getName())) {
                    holder.imageStatus.setImageResource(R.drawable.ic_fbs);
                } else {
                    holder.imageStatus.setImageResource(R.drawable.ic_order_default);
                }
            }

            holder.orderNumber.setText(orderItem.getOrderNumber());
            String service = orderItem.getPackageItem() == null ? "" : orderItem.getPackageItem().getName();
            holder.service.setText(service);
            // The price starts as "0" plus the order's currency code, and that text stays when
            // there is no TOTAL charge.
            holder.price.setText("");
            holder.statusName.setText(OrderStatus.getName(JobItemActivity.this, orderItem.getStatus()));
            String defaultPrice = "0 " + orderItem.getCurrency().getCode();

            // The shown price is the TOTAL charge minus the SERVICE charge, but only when that
            // service charge is paid. For example, TOTAL 50 with a paid SERVICE 10 shows 40, and
            // an unpaid one shows 50.
            BigDecimal totalCharge = BigDecimal.ZERO;
            BigDecimal txnCharge = BigDecimal.ZERO;
            ChargeItem txn = orderItem.getChargeItem(ChargeType.SERVICE);
            if (txn != null) {
                txnCharge = txn.getCharge();
                totalCharge = txn.isPaid() ? txnCharge : BigDecimal.ZERO;
            }

            ChargeItem chargeDelive = orderItem.getChargeItem(ChargeType.TOTAL);

            if (chargeDelive != null) {
                totalCharge = chargeDelive.getCharge().subtract(totalCharge);
                defaultPrice = String.format("%s " + orderItem.getCurrency().getCode(), PermissionUtils.formatAmount(totalCharge));
            }
            holder.price.setText(defaultPrice);
        }

        @Override
        public int getItemCount() {
            // Counts the list this adapter holds, which may differ from the activity's current
            // list until a new adapter is set.
            return orderList.size();
        }

        public class OrderViewHolder extends RecyclerView.ViewHolder {
            ImageView imageStatus;
            TextView orderNumberTitle;
            TextView orderNumber;
            TextView service;
            TextView price;
            TextView statusName;

            /**
             * Looks up the row views once per holder and applies the font once, so binding only
             * sets text and images.
             */
            OrderViewHolder(@NonNull View itemView) {
                super(itemView);
                imageStatus = itemView.findViewById(R.id.image_status);
                orderNumberTitle = itemView.findViewById(R.id.tvOrderNumberTitle);
                orderNumber = itemView.findViewById(R.id.tvOrderNumber);
                service = itemView.findViewById(R.id.tvService);
                price = itemView.findViewById(R.id.tvPrice);
                statusName = itemView.findViewById(R.id.tvStatusName);

                FontUtils.applyFont("fonts/Blogger_Sans.otf", orderNumberTitle, orderNumber, service, price, statusName);
            }
        }
    }
}
