/*
 * Keeps one OrderItem as the screen's state and redraws everything from it in render, where the
 * status lists decide which action buttons are shown. Each action runs a background task against
 * the API. Accepting, moving to the next step, failing with a reason and finishing a pickup or
 * delivery all end in a refetch, so after a change the screen shows the server's copy. Status
 * changes are built as HistoryItems and sent through updateStatus; moveOn, fail and onOrderUpdated
 * differ only in the status and extra fields they set.
 */
package com.miretor.wingdriver.ui.order;

import android.accounts.Account;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.data.ChargeType;
import com.miretor.wingdriver.data.DeliveredEnum;
import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.db.model.ChargeItem;
import com.miretor.wingdriver.db.model.HistoryItem;
import com.miretor.wingdriver.db.model.Location;
import com.miretor.wingdriver.db.model.OrderItem;
import com.miretor.wingdriver.db.model.ReasonMessageItem;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.delivery.OrderUpdatedCallback;
import com.miretor.wingdriver.utility.AccountTask;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.utility.ViewUtils;
import com.thabit.driver.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.miretor.wingdriver.data.OrderStatus.*;

/**
 * One order of the driver (extra "order"): where it goes and what to collect, and what the driver
 * does with it next. A new order is accepted; the driver sets each step on the way (to the
 * sender, arrived, out for delivery, arrived); the order is picked up with the sender's signature
 * (SenderSignatureDialog) and delivered with the recipient's (SignatureFragment), each stored by a
 * status update; at either stage it can fail with a reason. The sender or the recipient can be
 * asked to share their location.
 */
public class OrderItemActivity extends BaseActivity2 implements OrderUpdatedCallback {

    /**
     * Statuses of an order the driver has not taken yet; only these show the Accept button.
     */
    private static final List<OrderStatus> NEW = Arrays.asList(UNASSIGNED, NEW_ORDER, ASSIGNED_TO_COURIER);
    /**
     * Pickup stage, including the pickup failures. An order in any of these shows the pickup
     * button, is failed with pickup reasons, and nextStep sends each one back to ON_PICK_UP except
     * ON_PICK_UP and ARRIVED.
     */
    private static final List<OrderStatus> PICKUP = Arrays.asList(ACCEPTED, ON_PICK_UP, ARRIVED, BAD_SENDER_ADDRESS,
            PICKUP_FAILED, SENDER_NOT_AVAILABLE, PARCEL_NOT_READY, SENDER_MOBILE_SWITCHED_OFF, SENDER_MOBILE_WRONG,
            SENDER_MOBILE_NO_RESPONSE, OUT_OF_PICKUP_AREA, FUTURE_PICKUP_REQUESTED, SENDER_ADDRESS_CHANGE_REQUESTED,
            UNABLE_TO_ACCESS_SENDER_PREMISES, PROHIBITED_ITEMS, INCORRECT_PACKING, NO_AWB_PRINTED,
            PICKUP_DELAY_DUE_TO_LATE_BOOKING, BAD_WEATHER_DURING_PICKUP, SENDER_NAME_MISSING, NO_CAPACITY);
    /**
     * Closed statuses; an order in any of them shows no action button but refresh.
     */
    private static final List<OrderStatus> FINAL = Arrays.asList(COMPLETED, CANCELLED, DRIVER_CANCELLED,
            RETURNED_TO_ORIGIN, REJECTED, DELIVERY_REJECTED, PICKUP_REJECTED, PARTIAL_COMPLETE, ALL_FAILED);

    /**
     * Replaced by every successful fetch and by onOrderUpdated, and saved across recreation.
     */
    private OrderItem order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_item);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The saved copy wins over the extra, so an order refreshed from the server survives a
        // rotation instead of reverting to the one the screen was opened with.
        order = savedInstanceState != null ? savedInstanceState.getParcelable("order") : getIntent().getParcelableExtra("order");
        // Without an order nothing on the screen can be drawn.
        if (order == null) {
            finish();
            return;
        }
        findViewById(R.id.btnOrderAccept).setOnClickListener(v -> accept());
        findViewById(R.id.btnOrderNext).setOnClickListener(v -> moveOn());
        findViewById(R.id.btnOrderPickup).setOnClickListener(v -> showSignature(new SenderSignatureDialog(), "sender_signature"));
        findViewById(R.id.btnOrderDeliver).setOnClickListener(v -> showSignature(new SignatureFragment(), "recipient_signature"));
        findViewById(R.id.btnOrderFail).setOnClickListener(v -> chooseFailureReason());
        findViewById(R.id.btnOrderSenderLocation).setOnClickListener(v -> requestLocation(true));
        findViewById(R.id.btnOrderRecipientLocation).setOnClickListener(v -> requestLocation(false));
        findViewById(R.id.btnOrderRefresh).setOnClickListener(v -> fetch());
        // The known copy is drawn at once. The fetch on first creation then replaces it with the
        // server's copy; on recreation it is skipped, since the saved copy is kept.
        render();
        if (savedInstanceState == null) fetch();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("order", order);
    }

    private void render() {
        setTitle(getString(R.string.order_screen_title, order.getOrderNumber()));
        OrderStatus status = order.getStatus();
        ((TextView) findViewById(R.id.tvOrderStatus)).setText(status == null ? "" : OrderStatus.getName(this, status));
        ((TextView) findViewById(R.id.tvOrderPieces)).setText(getString(R.string.order_pieces, order.getPiece_count()));
        ((TextView) findViewById(R.id.tvOrderPickup)).setText(describe(order.getLocation(true)));
        ((TextView) findViewById(R.id.tvOrderDrop)).setText(describe(order.getLocation(false)));

        // The code is appended with a leading space, or nothing is appended when the order has no
        // currency code.
        String currency = order.getCurrency() != null && order.getCurrency().getCode() != null ? " " + order.getCurrency().getCode() : "";
        List<String> charges = new ArrayList<>();
        if (order.getChargeItems() != null) {
            for (ChargeItem charge : order.getChargeItems()) {
                // Any charge type other than COD or SERVICE is labelled as the total.
                int name = charge.getChargeType() == ChargeType.COD ? R.string.payment_charge_cod
                        : charge.getChargeType() == ChargeType.SERVICE ? R.string.payment_charge_service : R.string.payment_charge_total;
                // Locale.US keeps a dot as the decimal separator on every device: a charge of 12.5
                // with code ABC reads as the COD label, ": 12.50 ABC" and the paid or unpaid label
                // in brackets.
                charges.add(getString(name) + ": " + String.format(Locale.US, "%.2f", charge.getCharge()) + currency
                        + " (" + getString(charge.isPaid() ? R.string.order_charge_paid : R.string.order_charge_unpaid) + ")");
            }
        }
        ((TextView) findViewById(R.id.tvOrderCharges)).setText(TextUtils.join("\n", charges));

        // A null status is in none of the lists and is not open, so it hides every action button.
        boolean isNew = NEW.contains(status);
        boolean pickup = PICKUP.contains(status);
        boolean open = status != null && !FINAL.contains(status);
        ViewUtils.setGone(findViewById(R.id.btnOrderAccept), !isNew);
        OrderStatus next = nextStep(status);
        ViewUtils.setGone(findViewById(R.id.btnOrderNext), next == null);
        if (next != null) {
            ((TextView) findViewById(R.id.btnOrderNext)).setText(getString(R.string.order_next_status, OrderStatus.getName(this, next)));
        }
        ViewUtils.setGone(findViewById(R.id.btnOrderPickup), !pickup);
        // Delivery is offered only for an open order past the pickup stage: PICKED_UP is in none
        // of NEW, PICKUP or FINAL, so it shows the deliver button.
        ViewUtils.setGone(findViewById(R.id.btnOrderDeliver), !open || isNew || pickup);
        // Failing is allowed at both stages but not before the order is accepted.
        ViewUtils.setGone(findViewById(R.id.btnOrderFail), !open || isNew);
        ViewUtils.setGone(findViewById(R.id.btnOrderSenderLocation), !open);
        ViewUtils.setGone(findViewById(R.id.btnOrderRecipientLocation), !open);
    }

    /**
     * The step the driver takes next on the way: to the sender, at the sender, out for delivery,
     * at the recipient; null where the next step is the pickup or the delivery itself.
     */
    private static OrderStatus nextStep(OrderStatus status) {
        // ARRIVED and ARRIVED_TO_DELIVERY_ADDRESS return null because the step there is the
        // signature, offered by the pickup or deliver button.
        if (status == null || NEW.contains(status) || FINAL.contains(status) || status == ARRIVED
                || status == ARRIVED_TO_DELIVERY_ADDRESS) return null;
        // Traced: ACCEPTED gives ON_PICK_UP, and ON_PICK_UP gives ARRIVED. PICKED_UP falls through
        // to OUT_FOR_DELIVERY, which then gives ARRIVED_TO_DELIVERY_ADDRESS.
        if (status == ON_PICK_UP) return ARRIVED;
        // Any other pickup status, a pickup failure included, starts the way to the sender again.
        if (PICKUP.contains(status)) return ON_PICK_UP;
        if (status == OUT_FOR_DELIVERY) return ARRIVED_TO_DELIVERY_ADDRESS;
        // Everything reaching here is open and neither new nor in the pickup stage, and it leads
        // to the way to the recipient.
        return OUT_FOR_DELIVERY;
    }

    /**
     * Reached only while nextStep is non-null, because render hides the button otherwise.
     */
    private void moveOn() {
        HistoryItem item = new HistoryItem();
        item.setOrderId(order.getId());
        item.setStatus(nextStep(order.getStatus()));
        // The status time is the device's current time.
        item.setDate(new Date());
        updateStatus(item);
    }

    private static String describe(Location location) {
        if (location == null) return "";
        List<String> lines = new ArrayList<>();
        // Each of contact name, phone and address gets a line only when it is non-empty, so
        // missing parts leave no blank lines.
        for (String line : new String[]{location.getContactName(), location.getValidPhone(), location.getAddress()}) {
            if (!TextUtils.isEmpty(line)) lines.add(line);
        }
        return TextUtils.join("\n", lines);
    }

    private void fetch() {
        new FetchOrderTask(this, apiClient, order.getId()) {
            @Override
            protected void onSuccess(OrderItem result) throws Exception {
                super.onSuccess(result);
                // A null order from the server closes the screen.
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
                // On failure the order on screen stays as it was.
                showRequestError(e);
            }
        }.start();
    }

    private void accept() {
        new AcceptOrderTask(this, order.getId()) {
            @Override
            protected void onSuccess(Boolean accepted) throws Exception {
                super.onSuccess(accepted);
                if (Boolean.TRUE.equals(accepted)) {
                    ToastUtils.showMessage(OrderItemActivity.this, R.string.order_accepted);
                }
                // The refetch runs whether or not the server reported the order accepted, so the
                // buttons follow the server's status.
                fetch();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                showRequestError(e);
            }
        }.start();
    }

    /**
     * sender chooses whether the sender's or the recipient's location is requested.
     */
    private void requestLocation(boolean sender) {
        new SendLocationRequestTask(this, apiClient, order.getId(), sender) {
            @Override
            protected void onSuccess(Boolean sent) throws Exception {
                super.onSuccess(sent);
                // Nothing is shown when the server answers false.
                if (Boolean.TRUE.equals(sent)) {
                    ToastUtils.showMessage(OrderItemActivity.this, R.string.order_location_requested);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                showRequestError(e);
            }
        }.start();
    }

    private void showSignature(androidx.fragment.app.DialogFragment dialog, String tag) {
        Bundle args = new Bundle();
        // The dialog gets the current order through its arguments, under the same "order" key this
        // activity uses.
        args.putParcelable("order", order);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), tag);
    }

    /**
     * The signature screen stored its proof: the pickup or the delivery is now sent as a status
     * update, which carries the stored signature.
     */
    @Override
    public void onOrderUpdated(OrderItem updated, boolean pickup) {
        // The updated order replaces the field first, so the status update and the later fetch use
        // its id.
        order = updated;
        HistoryItem item = new HistoryItem();
        item.setOrderId(order.getId());
        item.setStatus(pickup ? PICKED_UP : COMPLETED);
        item.setDate(new Date());
        // Only a delivery records how it was delivered; a pickup sends PICKED_UP alone.
        if (!pickup) item.setActualDeliveryOption(DeliveredEnum.DELIVERED);
        updateStatus(item);
    }

    private void chooseFailureReason() {
        // Read before the reasons load, so the list matches the stage the order was in when the
        // button was pressed.
        final boolean pickup = PICKUP.contains(order.getStatus());
        new AccountTask<List<ReasonMessageItem>>(this) {
            @Override
            protected List<ReasonMessageItem> runInBackground(Account account) throws Exception {
                return apiClient.getReasonMessageList();
            }

            @Override
            protected void onSuccess(List<ReasonMessageItem> result) {
                final List<ReasonMessageItem> reasons = new ArrayList<>();
                List<String> names = new ArrayList<>();
                if (result != null) {
                    for (ReasonMessageItem reason : result) {
                        OrderStatus status = OrderStatus.get(reason.getStatus());
                        // A reason is kept when its status is in PICKUP exactly when the order's
                        // status is. Reasons whose code OrderStatus.get does not resolve are
                        // dropped, so at ON_PICK_UP only pickup statuses are offered.
                        if (status != null && PICKUP.contains(status) == pickup) {
                            reasons.add(reason);
                            names.add(reason.getName());
                        }
                    }
                }
                // With no reason fitting the stage, the driver gets a message and no dialog opens.
                if (reasons.isEmpty()) {
                    ToastUtils.showMessage(OrderItemActivity.this, R.string.order_no_reasons);
                    return;
                }
                // which indexes names and reasons alike, since both lists are filled in the same
                // order.
                new MaterialDialog.Builder(OrderItemActivity.this)
                        .title(R.string.order_choose_reason)
                        .items(names)
                        .itemsCallback((dialog, view, which, text) -> fail(reasons.get(which)))
                        .show();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                showRequestError(e);
            }
        }.execute();
    }

    private void fail(ReasonMessageItem reason) {
        HistoryItem item = new HistoryItem();
        item.setOrderId(order.getId());
        // The reason's status code is both the new status and the cancellation reason; its name
        // goes along as the driver's note.
        item.setStatus(OrderStatus.get(reason.getStatus()));
        item.setDate(new Date());
        item.setDriverCancellationNote(reason.getName());
        item.setCancellationReason(reason.getStatus());
        updateStatus(item);
    }

    private void updateStatus(HistoryItem item) {
        new UpdateOrderStatusTask(this, item) {
            @Override
            protected void onSuccess(Boolean updated) throws Exception {
                super.onSuccess(updated);
                // The message names the status that was sent.
                if (Boolean.TRUE.equals(updated)) {
                    ToastUtils.showMessage(OrderItemActivity.this,
                            getString(R.string.order_status_updated, OrderStatus.getName(OrderItemActivity.this, item.getStatus())));
                }
                // The refetch runs after any answer, so the screen shows the status the server
                // holds.
                fetch();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // After an exception there is no refetch.
                showRequestError(e);
            }
        }.start();
    }
}
