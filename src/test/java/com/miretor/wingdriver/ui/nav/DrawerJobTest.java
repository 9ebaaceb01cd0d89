/*
 * Checks the home's navigation drawer. start opens the home through HomeJobTest.home and keeps the
 * activity and the drawer fragment in fields. select then passes a menu item straight to the
 * drawer's handler and returns whatever activity it started. Items that swap the content frame
 * start nothing, while the others start an intent whose target, data or chooser payload the test
 * checks. A second test toggles the settings screen's SMS switch and checks that it reaches the
 * server both ways.
 */
package com.miretor.wingdriver.ui.nav;

import static android.os.Looper.getMainLooper;
import static com.miretor.wingdriver.StubServerRule.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.afollestad.materialdialogs.*;
import com.miretor.wingdriver.StubServerRule;
import com.miretor.wingdriver.ui.*;
import com.miretor.wingdriver.ui.batch.v2.*;
import com.miretor.wingdriver.ui.job.*;
import com.miretor.wingdriver.ui.main.MainActivity;
import com.miretor.wingdriver.ui.roster.RosterFragment;
import com.miretor.wingdriver.ui.track_orders.TrackOrdersActivity;
import com.miretor.wingdriver.ui.transfer.TransferOrdersActivity;
import com.miretor.wingdriver.utility.AppPreferences;
import com.thabit.driver.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;

/**
 * The drawer's items, each opening its screen, and the settings screen's SMS switch.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Both fields are set by start, which must run before select.
     */
    private MainActivity main;
    private MainNavFragment nav;

    private void start() throws Exception {
        main = HomeJobTest.home(stub);
        nav = (MainNavFragment) main.getSupportFragmentManager().findFragmentById(R.id.nav_drawer);
    }

    /** Taps the item; returns the screen it started (waiting for the server when asked to). */
    private Intent select(int item, boolean wait) {
        // Calls the drawer's handler directly instead of tapping a row; the 300 ms idle lets work
        // the handler posts with a short delay run.
        nav.onNavigationItemSelected(nav.getNavigationMenu().findItem(item));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        // Some items start their screen only after a server reply, so with wait true the method
        // polls for a queued intent; without it a late start would come back as null.
        if (wait) await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private static Intent chosen(Intent chooser) {
        // Chooser intents wrap the real one under EXTRA_INTENT, so checks on it go through this.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void eachItemOpensItsScreen() throws Exception {
        start();
        Object[][] contents = {{R.id.menu_new_orders, OrderListFragment.class}, {R.id.menu_completed, OrderListFragment.class},
                {R.id.menu_order_return, OrderListFragment.class}, {R.id.menu_check_in, RosterFragment.class},
                {R.id.menu_orders, MyJobListFragment.class}};
        for (Object[] c : contents) {
            // These items start no activity; they put their fragment in the content frame and take
            // the item's title as the activity's title.
            assertNull(select((int) c[0], false));
            assertEquals(c[1], main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
            assertEquals(nav.getNavigationMenu().findItem((int) c[0]).getTitle(), main.getTitle());
        }
        Object[][] screens = {{R.id.menu_jobs, JobListActivity.class}, {R.id.menu_batch_update, BatchOrderUpdateActivity.class},
                {R.id.menu_batch_operation, BatchOperationActivity.class}, {R.id.menu_transfer_orders, TransferOrdersActivity.class},
                {R.id.menu_routing, TrackOrdersActivity.class}, {R.id.menu_profile, ProfileActivity.class},
                {R.id.menu_settings, SettingsActivity.class}};
        // These items each start one activity, identified by class name.
        for (Object[] s : screens) assertEquals(((Class<?>) s[1]).getName(), select((int) s[0], false).getComponent().getClassName());
        assertEquals("tel:+97143000001", select(R.id.menu_call, true).getData().toString());
        assertEquals("mailto:support@example.com", chosen(select(R.id.menu_feedback, true)).getData().toString());
        assertTrue(chosen(select(R.id.menu_share, false)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=com.thabit.driver"));
        // This item starts nothing when the other app is missing, and says so in a toast.
        assertNull(select(R.id.menu_legacy, false));
        assertEquals(main.getString(R.string.legacy_app_not_installed), ShadowToast.getTextOfLatestToast());
        assertFalse(nav.getNavigationMenu().findItem(R.id.menu_login_pos).isVisible());

        // The About screen is built from the intent the item started, and its text must end with
        // the version line.
        SimpleFragmentActivity about = Robolectric.buildActivity(SimpleFragmentActivity.class, select(R.id.menu_about, false)).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.simple_content)).getText().toString().endsWith("Version 1.6.5"));

        select(R.id.menu_language, false);
        MaterialDialog languages = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 1 of the language dialog is stored as the "ar" key.
        languages.setSelectedIndex(1);
        languages.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("ar", AppPreferences.getLanguageKey());
    }

    @Test
    public void smsSwitchIsKeptOnTheServer() throws Exception {
        stub.logIn();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchCompat sms = settings.findViewById(R.id.switch_sms);
        // The array is built before any click, so the first round flips the switch away from its
        // starting state and the second flips it back; each round waits until both the local
        // preference and the server's driver record agree.
        for (boolean wanted : new boolean[]{!sms.isChecked(), sms.isChecked()}) {
            sms.performClick();
            await(() -> AppPreferences.getSmsStatus() == wanted && stub.server.driver().optBoolean("sms_status") == wanted);
        }
    }
}
