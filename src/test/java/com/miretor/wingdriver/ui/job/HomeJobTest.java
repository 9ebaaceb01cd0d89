/*
 * Drives the app's home screen under Robolectric against the server the rule provides. home logs
 * in, builds MainActivity and waits until MyJobListFragment fills the content frame, so it is the
 * starting point for the other home and drawer tests. page switches the pager and polls until that
 * page's list holds the expected row count. snackbar sends a broadcast, idles the main looper and
 * reads the snackbar text. The tests use these helpers to open screens from rows and to check the
 * connectivity and sync snackbars.
 */
package com.miretor.wingdriver.ui.job;

import static android.os.Looper.getMainLooper;
import static com.miretor.wingdriver.StubServerRule.await;
import static com.miretor.wingdriver.ui.job.JobItemJobTest.next;
import static com.miretor.wingdriver.ui.job.JobItemJobTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.*;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.miretor.wingdriver.StubServerRule;
import com.miretor.wingdriver.db.model.OrderItem;
import com.miretor.wingdriver.ui.main.MainActivity;
import com.miretor.wingdriver.ui.order.OrderItemActivity;
import com.thabit.driver.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

/**
 * The home: the driver's pages of orders and jobs, and the offline and sync snackbars.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

    /**
     * Gives each test its own server; logIn, await and the server's records all come from it.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** Logs in and starts the app, which shows its home. */
    public static MainActivity home(StubServerRule stub) throws Exception {
        // Logging in must come first, because setup() runs the activity's whole create, start and
        // resume sequence at once.
        stub.logIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The content frame is filled after setup returns, so the method polls until the job list
        // fragment is there rather than handing back a half-started home.
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyJobListFragment);
        return main;
    }

    /**
     * Returns the list on the page at position only once it shows exactly rows items; the page
     * fragment, its view and its data can each still be missing.
     */
    private static RecyclerView page(MainActivity main, int position, int rows) {
        ViewPager pager = main.findViewById(R.id.fragment_home_view_pager);
        pager.setCurrentItem(position);
        // A one-element array lets the lambda hand out the list it found, since a lambda may only
        // capture effectively final locals.
        RecyclerView[] list = new RecyclerView[1];
        await(() -> {
            androidx.fragment.app.Fragment page = ((JobPagerAdapter) pager.getAdapter()).getFragment(position);
            // A page the pager has not built yet has no fragment or no view; both cases give null,
            // so await simply tries again.
            list[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.order_list);
            // Requires the exact count: page(main, 1, 4) returns only after the second page lists
            // four rows, and any other count keeps polling.
            return list[0] != null && list[0].getAdapter().getItemCount() == rows;
        });
        return list[0];
    }

    private static String snackbar(MainActivity main, Intent broadcast) {
        main.sendBroadcast(broadcast);
        // One simulated second lets the receiver run and the snackbar finish showing or hiding
        // before its view is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView text = main.findViewById(com.google.android.material.R.id.snackbar_text);
        // A dismissed snackbar's view may still be found, so a hidden view counts as no snackbar,
        // just like a missing one.
        return text == null || !text.isShown() ? null : text.getText().toString();
    }

    private static String network(MainActivity main, NetworkInfo.State state) {
        // Makes the system report an active Wi-Fi network in the given state, then sends the
        // connectivity broadcast so the home reacts as it would to a real change.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
        return snackbar(main, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void pagesListTheDriversOrdersAndJobsAndOpenThem() throws Exception {
        MainActivity main = home(stub);
        ViewPager pager = main.findViewById(R.id.fragment_home_view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        // The number is read before the click so the started screen's order can be matched to the
        // tapped row.
        RecyclerView pickups = page(main, 0, 2);
        String number = ((TextView) row(pickups, 0).findViewById(R.id.tvOrderNumber)).getText().toString();
        row(pickups, 0).performClick();
        assertEquals(number, ((OrderItem) next(main, OrderItemActivity.class).getParcelableExtra("order")).getOrderNumber());
        page(main, 1, 4);
        row(page(main, 2, 1), 0).performClick();
        // A row on the third page opens JobItemActivity instead of OrderItemActivity, with the
        // job's own order number.
        assertEquals("J200001", ((OrderItem) next(main, JobItemActivity.class).getParcelableExtra("order")).getOrderNumber());
    }

    @Test
    public void offlineAndSyncSnackbarsComeAndGo() throws Exception {
        MainActivity main = home(stub);
        // Going offline shows the no-connection text, and reconnecting must take it away again, so
        // the second call returns null.
        assertEquals(main.getString(R.string.no_internet_con), network(main, NetworkInfo.State.DISCONNECTED));
        assertNull(network(main, NetworkInfo.State.CONNECTED));
        // as the sync worker reports its start and its end
        Intent sync = new Intent("com.miretor.wingdriver.sync");
        // The same Intent is sent twice; putExtra replaces the status extra, so the second
        // broadcast carries only "end".
        assertEquals(main.getString(R.string.sync), snackbar(main, sync.putExtra("status", "start")));
        assertNull(snackbar(main, sync.putExtra("status", "end")));
    }
}
