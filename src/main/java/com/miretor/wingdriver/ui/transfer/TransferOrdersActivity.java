/*
 * Collects orders for a handover and transfers them to a driver the user picks. addOrder looks
 * each number up on the server and appends the found order to orders; onRemoveOrder takes one out.
 * chooseDriver loads the driver list and shows it in a dialog, and the pick calls transfer, which
 * sends a snapshot of orders. On success the snapshot becomes a TransferGroupItem at the top of
 * groups, its order numbers are kept in groupOrders for onGroupClick, and those orders leave the
 * pending list. Every finished attempt also posts a TransferEvent on the default EventBus.
 */
package com.miretor.wingdriver.ui.transfer;

import android.accounts.Account;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.data.DriverInfo;
import com.miretor.wingdriver.data.SelectItem;
import com.miretor.wingdriver.data.TransferEvent;
import com.miretor.wingdriver.data.TransferGroupItem;
import com.miretor.wingdriver.db.model.OrderItem;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.transfer.adapter.TransferGroupAdapter;
import com.miretor.wingdriver.ui.transfer.adapter.TransferOrderAdapter;
import com.miretor.wingdriver.utility.AccountTask;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.ToastUtils;
import com.thabit.driver.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands orders over to another driver: the driver adds their orders by number, picks the driver
 * and transfers them. The transfers made are listed below; the result is also posted as a
 * TransferEvent for the home screen's banner.
 */
public class TransferOrdersActivity extends BaseActivity2 implements OrderActionListener, TransferGroupListener {

    /**
     * Orders waiting to be transferred, shared with TransferOrderAdapter, which calls back through
     * onRemoveOrder.
     */
    private final List<OrderItem> orders = new ArrayList<>();
    /**
     * Transfers finished in this screen, newest first, shown by TransferGroupAdapter.
     */
    private final List<TransferGroupItem> groups = new ArrayList<>();
    /**
     * Order numbers of each finished transfer, keyed by the group objects created in transfer; it
     * lives only as long as this activity.
     */
    private final Map<TransferGroupItem, List<String>> groupOrders = new HashMap<>();
    private RecyclerView orderList;
    private RecyclerView groupList;
    private EditText orderNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_orders);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.menu_transfer_orders);
        orderNumber = findViewById(R.id.et_order_number);
        orderList = findViewById(R.id.rv_transfer_orders);
        orderList.setLayoutManager(new LinearLayoutManager(this));
        orderList.setAdapter(new TransferOrderAdapter(orders, this, this));
        groupList = findViewById(R.id.rv_transfer_groups);
        groupList.setLayoutManager(new LinearLayoutManager(this));
        groupList.setAdapter(new TransferGroupAdapter(this, groups, false));
        // Trimmed, so a number typed with stray spaces still matches and empty input is caught by
        // addOrder.
        findViewById(R.id.btn_add_order).setOnClickListener(v -> addOrder(orderNumber.getText().toString().trim()));
        findViewById(R.id.btn_transfer).setOnClickListener(v -> chooseDriver());
    }

    /**
     * Adds the driver's order with this number (or barcode) to the list.
     */
    void addOrder(String number) {
        // Empty input does nothing: no toast and no request.
        if (TextUtils.isEmpty(number)) return;
        for (OrderItem order : orders) {
            // Case-insensitive and done before any request, e.g. "ab12" is refused when "AB12" is
            // already listed; the check is against order numbers only.
            if (number.equalsIgnoreCase(order.getOrderNumber())) {
                ToastUtils.showMessage(this, R.string.message_text_barcode_result_already);
                return;
            }
        }
        new AccountTask<OrderItem>(this) {
            @Override
            protected OrderItem runInBackground(Account account) throws Exception {
                return apiClient.getOrderByBarcode(number);
            }

            @Override
            protected void onSuccess(OrderItem order) {
                // A null answer means the server found no order for the input; the typed text is
                // left in place so it can be corrected.
                if (order == null) {
                    ToastUtils.showMessage(TransferOrdersActivity.this, R.string.message_text_barcode_result_no);
                    return;
                }
                orders.add(order);
                orderList.getAdapter().notifyDataSetChanged();
                // The field is cleared only after a successful add, ready for the next number.
                orderNumber.setText("");
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                showRequestError(e);
            }
        }.execute();
    }

    @Override
    public void onRemoveOrder(OrderItem order) {
        // Removes only the order passed in; the server is not told.
        orders.remove(order);
        orderList.getAdapter().notifyDataSetChanged();
    }

    private void chooseDriver() {
        // A transfer needs at least one listed order, so the driver list is not loaded otherwise.
        if (orders.isEmpty()) {
            ToastUtils.showMessage(this, R.string.no_orders_to_transfer);
            return;
        }
        AccountTask<List<DriverInfo>> task = new AccountTask<List<DriverInfo>>(this) {
            @Override
            protected List<DriverInfo> runInBackground(Account account) throws Exception {
                return apiClient.getDrivers(0, null);
            }

            @Override
            protected void onSuccess(List<DriverInfo> drivers) {
                List<String> names = new ArrayList<>();
                for (DriverInfo driver : drivers) names.add(driver.getDrivername());
                // Names are added in the same order as drivers, so the tapped index maps straight
                // back to the DriverInfo it names.
                new MaterialDialog.Builder(TransferOrdersActivity.this)
                        .title(R.string.select_driver)
                        .items(names)
                        .itemsCallback((dialog, view, which, text) -> transfer(drivers.get(which)))
                        .negativeText(R.string.cancel)
                        .show();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                showRequestError(e);
            }
        };
        task.setProgressMessage(R.string.loading);
        task.execute();
    }

    private void transfer(DriverInfo driver) {
        // Snapshot taken before the request, so orders added or removed while it runs are neither
        // sent nor cleared afterwards.
        List<OrderItem> selected = new ArrayList<>(orders);
        AccountTask<Boolean> task = new AccountTask<Boolean>(this) {
            @Override
            protected Boolean runInBackground(Account account) throws Exception {
                return apiClient.transferOrders(driver, selected);
            }

            @Override
            protected void onSuccess(Boolean done) {
                // Posted before the result is checked, so listeners hear of failed transfers too,
                // with the count and the target driver's name.
                EventBus.getDefault().post(new TransferEvent(selected.size(), done, driver.getDrivername()));
                if (!done) {
                    ToastUtils.showError(TransferOrdersActivity.this, R.string.transfer_failed);
                    return;
                }
                // The source side carries only the current driver's id; the target carries id and
                // name, which onGroupClick shows in its title.
                TransferGroupItem group = new TransferGroupItem(selected.size(),
                        new SelectItem(AppPreferences.getDriver().getDriverId(), null),
                        new SelectItem(driver.getId(), driver.getDrivername()));
                List<String> numbers = new ArrayList<>();
                for (OrderItem order : selected) numbers.add(order.getOrderNumber());
                groupOrders.put(group, numbers);
                // Inserted at index 0 so the newest transfer is listed first.
                groups.add(0, group);
                groupList.getAdapter().notifyDataSetChanged();
                // Removes just the transferred snapshot; any order added during the request stays
                // listed, e.g. 3 sent and 1 added later leaves 1.
                orders.removeAll(selected);
                orderList.getAdapter().notifyDataSetChanged();
                ToastUtils.showMessage(TransferOrdersActivity.this,
                        getString(R.string.transferred_orders_succes, String.valueOf(selected.size()), driver.getDrivername()));
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Failures that throw are reported the same way as a false answer before the error
                // is shown.
                EventBus.getDefault().post(new TransferEvent(selected.size(), false, driver.getDrivername()));
                showRequestError(e);
            }
        };
        task.setProgressMessage(R.string.message_updating);
        task.execute();
    }

    /**
     * Shows the numbers of the orders that went with the transfer.
     */
    @Override
    public void onGroupClick(TransferGroupItem item) {
        // The numbers come from groupOrders, so only transfers made in this screen have them.
        new MaterialDialog.Builder(this)
                .title(getString(R.string.to_s, item.getTargetDriver().getName()))
                .items(groupOrders.get(item))
                .positiveText(R.string.ok)
                .show();
    }

}
