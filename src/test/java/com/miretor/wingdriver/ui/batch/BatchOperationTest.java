/*
 * Drives the three batch operations end to end against the stub server. Each test opens the
 * operation hub from the drawer through choose and picks a warehouse and/or a driver row through
 * pick. It then feeds a barcode to the scan screen, finishes through handOver and checks the order
 * the stub server now holds. The helpers must run in this order because each one builds the next
 * screen from the intent the previous screen started, through next. The last test checks list
 * contents, refused scans and server search instead of an update.
 */
package com.miretor.wingdriver.ui.batch;

import static android.os.Looper.getMainLooper;
import static com.miretor.wingdriver.StubServerRule.await;
import static com.miretor.wingdriver.ui.batch.BatchSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.StubServerRule;
import com.miretor.wingdriver.ui.batch.v2.BatchOperationActivity;
import com.miretor.wingdriver.ui.batch.v2.BatchOrderSubmitActivity;
import com.miretor.wingdriver.ui.batch.v2.BatchOrderUpdateScanActivity;
import com.miretor.wingdriver.ui.batch.v2.driver.DriverListActivity;
import com.miretor.wingdriver.ui.batch.v2.warehouse.WareHouseListActivity;
import com.symbol.emdk.barcode.Scanner;
import com.thabit.driver.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The drawer's "batch operation": orders into a warehouse, out of one with a driver, and
 * dispatched to a driver.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchOperationTest {

    /**
     * A fresh stub server for each test; its order lookups are what each test asserts on after the
     * update.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void logIn() throws Exception {
        // Login comes first because fromDrawer builds the main screen as a logged-in driver, so
        // the session must exist before any screen opens.
        stub.logIn();
        // Granted before any screen is built, so every scan screen in these tests starts with the
        // camera permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Opens the hub from the drawer, taps the operation's button and returns what it started. next
     * throws an AssertionError if a different screen was started, so a wrong button id fails here
     * rather than later.
     */
    private static <T extends Activity> T choose(int operation, Class<T> screen) {
        BatchOperationActivity operations = fromDrawer(R.id.menu_batch_operation, BatchOperationActivity.class);
        click(operations.findViewById(operation));
        return next(operations, screen);
    }

    /** Taps the row of the list once it has loaded; returns the screen it opens. */
    private static <T extends Activity> T pick(Activity list, int listId, int row, Class<T> screen) {
        // The list fills after a load, so the wait is for more than row items: for row 3 that
        // means at least four before the tap.
        RecyclerView rows = list.findViewById(listId);
        await(() -> rows.getAdapter().getItemCount() > row);
        // row lays the list out at 1000 by 2000 so the child at that position exists before it is
        // clicked.
        click(row(rows, row));
        return next(list, screen);
    }

    /** Completes the scanned order, confirms; returns the question asked. */
    private static String handOver(BatchOrderUpdateScanActivity scan) {
        // Exactly one order must be counted on the scan screen before Complete is tapped.
        assertEquals("Scanned - 1", count(scan));
        click(scan.findViewById(R.id.btnComplete));
        BatchOrderSubmitActivity submit = next(scan, BatchOrderSubmitActivity.class);
        click(submit.findViewById(R.id.btnComplete));
        // The latest dialog is the confirmation opened by the submit screen's Complete. Its text
        // is read before Yes so the caller can check the wording, count and place.
        MaterialDialog confirmation = (MaterialDialog) ShadowDialog.getLatestDialog();
        String question = ((TextView) confirmation.getCustomView().findViewById(R.id.txtTitle)).getText().toString();
        click(confirmation.getCustomView().findViewById(R.id.btnYes));
        // Waits out the request's progress dialog, so the submit screen has started the hub again
        // before next looks for it.
        settle();
        next(submit, BatchOperationActivity.class);
        return question;
    }

    /**
     * The scan screen shows the chosen warehouse or driver in txtWarehouseName, which the tests
     * read through this.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersGoIntoAWarehouse() throws Exception {
        WareHouseListActivity warehouses = choose(R.id.btnInBound, WareHouseListActivity.class);
        // Row 1 is the second warehouse; the assertions below show it is Jebel Ali Depot with id
        // 402.
        BatchOrderUpdateScanActivity scan = pick(warehouses, R.id.recyclerWareHouse, 1, BatchOrderUpdateScanActivity.class);
        assertEquals("Jebel Ali Depot", text(scan, R.id.txtWarehouseName));

        // Barcode 100005 is order 1005 on the stub server, as the lookup below shows.
        camera(scan, "100005");
        assertEquals("Do you want to take in 1 order as In sorting facility at the warehouse Jebel Ali Depot ?",
                handOver(scan));
        JSONObject order = stub.server.order(1005L);
        assertEquals("in_sorting_facility", order.getString("status"));
        // The order moved into warehouse 402, the one picked at row 1.
        assertEquals(402, order.getJSONObject("warehouse").getLong("id"));
    }

    @Test
    public void ordersLeaveAWarehouseWithADriver() throws Exception {
        WareHouseListActivity warehouses = choose(R.id.btnOutBound, WareHouseListActivity.class);
        // Outbound needs a warehouse, then a driver: row 1 is warehouse 402 and row 3 of the
        // driver list is driver 205, Ali Rahman.
        DriverListActivity drivers = pick(warehouses, R.id.recyclerWareHouse, 1, DriverListActivity.class);
        BatchOrderUpdateScanActivity scan = pick(drivers, R.id.recyclerDriver, 3, BatchOrderUpdateScanActivity.class);

        camera(scan, "100006");
        assertEquals("Do you want to send out 1 order as In transit with the driver Ali Rahman ?", handOver(scan));
        JSONObject order = stub.server.order(1006L);
        assertEquals("in_transit", order.getString("status"));
        assertEquals(402, order.getJSONObject("warehouse").getLong("id"));
        assertEquals(205, order.getLong("driver_id"));
    }

    @Test
    public void ordersAreDispatchedToADriver() throws Exception {
        DriverListActivity drivers = choose(R.id.btnDispatch, DriverListActivity.class);
        BatchOrderUpdateScanActivity scan = pick(drivers, R.id.recyclerDriver, 3, BatchOrderUpdateScanActivity.class);
        assertEquals("Ali Rahman", text(scan, R.id.txtWarehouseName));

        // read by the Zebra scanner
        idle();
        Scanner.scan("100002");
        // The device scanner's read gives no toast to wait on, so the test waits for the count to
        // become one.
        await(() -> count(scan).equals("Scanned - 1"));
        // Then the lookup's progress dialog must be gone before handOver taps Complete.
        settle();
        handOver(scan);
        JSONObject order = stub.server.order(1002L);
        assertEquals("dispatched", order.getString("status"));
        assertEquals(205, order.getLong("driver_id"));
    }

    @Test
    public void listsShowDutyAndSearchTheServerAndUnknownOrdersAreRefused() {
        DriverListActivity drivers = choose(R.id.btnDispatch, DriverListActivity.class);
        RecyclerView driverRows = drivers.findViewById(R.id.recyclerDriver);
        // The stub returns six drivers; row 3 is Ali Rahman, whose duty status shows as on.
        await(() -> driverRows.getAdapter().getItemCount() == 6);
        View ali = row(driverRows, 3);
        assertEquals(drivers.getString(R.string.duty_on_status), ((TextView) ali.findViewById(R.id.txtDutyStatus)).getText());
        click(ali);
        BatchOrderUpdateScanActivity scan = next(drivers, BatchOrderUpdateScanActivity.class);
        // 999999 matches no order, so the screen answers with the not-found toast. Complete then
        // refuses with the select-orders toast because nothing was taken.
        camera(scan, "999999");
        assertEquals(scan.getString(R.string.order_not_found), ShadowToast.getTextOfLatestToast());
        click(scan.findViewById(R.id.btnComplete));
        assertEquals(scan.getString(R.string.select_orders), ShadowToast.getTextOfLatestToast());

        WareHouseListActivity warehouses = choose(R.id.btnInBound, WareHouseListActivity.class);
        RecyclerView rows = warehouses.findViewById(R.id.recyclerWareHouse);
        // Three warehouses load, and the search filters them by name, so sharjah leaves one row.
        await(() -> rows.getAdapter().getItemCount() == 3);
        EditText search = warehouses.findViewById(R.id.editTextSearch);
        search.setText("sharjah");
        await(() -> rows.getAdapter().getItemCount() == 1);
        // a code is not a name: nothing is left on the list, so the server is asked
        search.setText("DXB-JA");
        await(() -> rows.getAdapter().getItemCount() == 0);
        // Moves the main looper's clock 700 ms ahead, so the server search that follows the empty
        // list can run. It then returns the one warehouse whose code is DXB-JA.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(700));
        await(() -> rows.getAdapter().getItemCount() == 1);
        click(row(rows, 0));
        assertEquals("Jebel Ali Depot", text(next(warehouses, BatchOrderUpdateScanActivity.class), R.id.txtWarehouseName));
    }
}
