/*
 * Robolectric tests that drive the transfer and route screens against the in-process stub server.
 * In the transfer test, the home's transfer action opens a TransferOrdersActivity. Order numbers
 * are typed and added, and the list's row for a chosen driver in the driver dialog is tapped. The
 * test then checks the toast, the order's driver on the stub server, and the banner on the home
 * screen. The route test places the device at fixed coordinates and checks the first stop and the
 * navigation intent it starts.
 */
package com.miretor.wingdriver.ui.transfer;

import static android.os.Looper.getMainLooper;
import static com.miretor.wingdriver.StubServerRule.await;
import static com.miretor.wingdriver.ui.job.JobItemJobTest.next;
import static com.miretor.wingdriver.ui.job.JobItemJobTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.*;
import com.miretor.wingdriver.StubServerRule;
import com.miretor.wingdriver.ui.job.*;
import com.miretor.wingdriver.ui.main.MainActivity;
import com.miretor.wingdriver.ui.roster.RosterJobTest;
import com.miretor.wingdriver.ui.track_orders.TrackOrdersActivity;
import com.thabit.driver.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/**
 * Handing orders to another driver from the home's transfer action, and the driver's route.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferJobTest {

    /**
     * Gives each test an emptied local store and a fresh stub server; `stub.server` is where the
     * tests read what the server kept.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Each call clicks the menu item on the same home screen and builds whatever it started, so
     * two calls give two independent transfer screens.
     */
    private static TransferOrdersActivity transferScreen(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_transfer);
        return Robolectric.buildActivity(TransferOrdersActivity.class, next(main, TransferOrdersActivity.class)).setup().get();
    }

    /**
     * Idling the main looper makes a locally decided answer, such as the duplicate toast, visible
     * at once; a server lookup may take longer, so callers await the list count.
     */
    private static void add(TransferOrdersActivity screen, String number) {
        ((EditText) screen.findViewById(R.id.et_order_number)).setText(number);
        screen.findViewById(R.id.btn_add_order).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The driver dialog's items come from a request, so the test waits until they are set before
     * clicking the row at the index of the driver's name. The toast is reset after that click so
     * the final await only sees the transfer's answer.
     */
    private static void transferTo(TransferOrdersActivity screen, String driver) {
        screen.findViewById(R.id.btn_transfer).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ((MaterialDialog) ShadowDialog.getLatestDialog()).getItems() != null);
        MaterialDialog drivers = (MaterialDialog) ShadowDialog.getLatestDialog();
        row(drivers.getRecyclerView(), drivers.getItems().indexOf(driver)).performClick();
        ShadowToast.reset();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void ordersGoToTheChosenDriverAndTheHomeSaysSo() throws Exception {
        MainActivity main = HomeJobTest.home(stub);
        TransferOrdersActivity screen = transferScreen(main);
        // Opened before the transfer so that this screen still holds order 100004 after the first
        // screen hands it over.
        TransferOrdersActivity other = transferScreen(main);
        RecyclerView orders = screen.findViewById(R.id.rv_transfer_orders);
        add(screen, "100004");
        await(() -> orders.getAdapter().getItemCount() == 1);
        // A number already in the list is refused on the device with the already-scanned message.
        add(screen, "100004");
        assertEquals(screen.getString(R.string.message_text_barcode_result_already), ShadowToast.getTextOfLatestToast());
        add(other, "100004");

        transferTo(screen, "Layla Nasser");
        assertEquals("1 orders transferred to Layla Nasser", ShadowToast.getTextOfLatestToast());
        // Order 1004 on the stub server, the one added as 100004, now carries the chosen driver's
        // id.
        assertEquals(202, stub.server.order(1004L).getInt("driver_id"));
        assertEquals("To Layla Nasser", text(row((RecyclerView) screen.findViewById(R.id.rv_transfer_groups), 0), R.id.tvTransferOrderDriverInfo));
        shadowOf(getMainLooper()).idle();
        assertEquals("1 orders transferred to Layla Nasser", text(main.findViewById(R.id.transferLayout), R.id.transferOrders));

        // the other screen lists the order the driver no longer has
        transferTo(other, "Karim Aziz");
        // The server refuses, because the order is no longer this driver's, and the order's driver
        // stays 202.
        assertEquals("Order 100004 not found", ShadowToast.getTextOfLatestToast());
        assertEquals(202, stub.server.order(1004L).getInt("driver_id"));
        shadowOf(getMainLooper()).idle();
        assertEquals("Selected orders don`t transferred", text(main.findViewById(R.id.transferLayout), R.id.transferOrders));
        // Dismissing the banner hides the whole transfer layout.
        main.findViewById(R.id.dismissButton).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.transferLayout).getVisibility());
    }

    @Test
    public void routeStartsAtTheStopNearestTheDriverAndNavigatesThere() throws Exception {
        stub.logIn();
        // The device's position decides the first stop: 100008 is expected first from these
        // coordinates.
        RosterJobTest.deviceIsAt(25.33, 55.39);

        TrackOrdersActivity route = Robolectric.buildActivity(TrackOrdersActivity.class).setup().get();
        RecyclerView stops = route.findViewById(R.id.order_list);
        await(() -> stops.getAdapter().getItemCount() > 0);
        View first = row(stops, 0);
        assertEquals("100008", text(first, R.id.tvOrderNumber));
        assertEquals("Apt 55, Al Majaz 2, Sharjah", text(first, R.id.tvService));
        first.performClick();
        Intent navigate = shadowOf(route).getNextStartedActivity();
        // The tapped stop opens a geo URI that holds its coordinates to six decimals, both as
        // position and as query.
        assertEquals("geo:25.326000,55.385000?q=25.326000,55.385000", navigate.getData().toString());
    }
}
