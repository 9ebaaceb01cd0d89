/*
 * Drives the main screen's check-in roster under Robolectric against a stub server. It checks that
 * the duty-status cards, location check-in and warehouse QR check-in change both the stored
 * preferences and the driver record the stub server keeps. Each test reaches the roster through
 * roster(), which reuses the home-screen setup from HomeJobTest and then idles the main looper
 * before any click. Location and QR check-ins build the activity the main screen started from its
 * own intent, give it a faked GPS fix or a decoded code, and wait for it to finish. The last test
 * recreates the screen while a status change is in flight, first with an expired session and then
 * with an unreachable server.
 */
package com.miretor.wingdriver.ui.roster;

import static android.os.Looper.getMainLooper;
import static com.miretor.wingdriver.StubServerRule.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.*;
import android.app.*;
import android.content.*;
import android.location.*;
import android.widget.*;

import com.google.zxing.*;
import com.journeyapps.barcodescanner.*;
import com.miretor.wingdriver.StubServerRule;
import com.miretor.wingdriver.data.client.WingService;
import com.miretor.wingdriver.ui.*;
import com.miretor.wingdriver.ui.job.HomeJobTest;
import com.miretor.wingdriver.ui.job.MyJobListFragment;
import com.miretor.wingdriver.ui.main.MainActivity;
import com.miretor.wingdriver.utility.AppPreferences;
import com.thabit.driver.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;

/**
 * The roster (drawer "Check in"): duty status, location and warehouse check-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RosterJobTest {

    /**
     * Each test gets a fresh stub server from this rule, and the helpers read its driver record
     * and request log.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    private MainActivity roster() throws Exception {
        MainActivity main = HomeJobTest.home(stub);
        main.openCheckIn();
        // Idling the main looper runs any work queued by openCheckIn, so the roster cards can be
        // found and clicked.
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** The device knows where it is, and the driver lets the app see it. */
    public static void deviceIsAt(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The GPS provider is both enabled and given this fix, so anything asking it for the last
        // known location gets (lat, lon).
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Returns the label as shown, such as "Off duty", not the stored value such as "off_duty".
     */
    private static String duty(Activity main) {
        return ((TextView) main.findViewById(R.id.tv_dutyStatusName)).getText().toString();
    }

    /**
     * Waits until the stored preference reaches status, then requires the stub server's driver
     * record to carry the same value, so the local and remote copies must agree.
     */
    private void tap(MainActivity main, int card, String status) {
        main.findViewById(card).performClick();
        await(() -> status.equals(AppPreferences.getDutyStatus()));
        assertEquals(status, stub.server.driver().optString("duty_status"));
    }

    @Test
    public void dutyStatusGoesOnDutyOnBreakAndOffDuty() throws Exception {
        MainActivity main = roster();
        assertEquals("Off duty", duty(main));
        tap(main, R.id.cv_onDuty, "on_duty");
        assertEquals("On duty", duty(main));
        tap(main, R.id.cv_onBreak, "on_break");
        tap(main, R.id.cv_offDuty, "off_duty");
        assertEquals("Off duty", duty(main));
        // the status already set is not sent again
        int requests = stub.server.requests().size();
        // After the looper is idled, any request the click queued would already be in the log, so
        // an unchanged count means nothing was sent.
        main.findViewById(R.id.cv_offDuty).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(requests, stub.server.requests().size());
    }

    @Test
    public void locationCheckInSendsWhereTheDriverIsAndPutsThemOnDuty() throws Exception {
        MainActivity main = roster();
        main.findViewById(R.id.cv_checkInL_btn).performClick();
        // The intent is kept so the check-in activity is built from it and the result is later
        // delivered against the same request.
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;

        deviceIsAt(25.2, 55.27);
        LocationCheckInActivity checkIn = Robolectric.buildActivity(LocationCheckInActivity.class, request).setup().get();
        checkIn.findViewById(R.id.btn_done_address).performClick();
        await(checkIn::isFinishing);
        // 25.2 is the latitude passed to deviceIsAt, compared to within 1e-9.
        assertEquals(25.2, stub.server.driver().getJSONObject("duty_location").getDouble("lat"), 1e-9);

        // The check-in activity was built on its own, so its result is handed to the main screen
        // by hand before the label is checked.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("On duty", duty(main));
    }

    @Test
    public void warehouseQrCodeChecksTheDriverIn() throws Exception {
        MainActivity main = roster();
        // The camera permission is granted before the warehouse card is clicked, so it is already
        // in place when the scanner activity is set up.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.cv_checkInW_btn).performClick();
        QRCodeScannerActivity qr = Robolectric.buildActivity(QRCodeScannerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // "401" must come back as the integer warehouse id 401 on the driver record.
        read(qr, "401");
        await(qr::isFinishing);
        assertEquals("Checked in at Al Quoz Hub", ShadowToast.getTextOfLatestToast());
        assertEquals(401, stub.server.driver().getInt("checked_in_warehouse_id"));
    }

    @Test
    public void aStatusChangeThatFailsAfterTheScreenTurnedLeavesTheAppRunning() throws Exception {
        stub.logIn();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Waiting for the job list fragment means the main screen has finished loading before the
        // session is broken.
        await(() -> screen.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyJobListFragment);
        // the session has ended and the stored password can no longer renew it
        AccountManager.get(screen.get()).setPassword(new Account("driver@example.com", "com.thabit.driver"), "changed");
        // The stored token is expired and the account password no longer matches, so renewing the
        // session cannot succeed.
        AppPreferences.setAuthToken("expired");
        turnWhileGoingOnDuty(screen);
        // no connection
        WingService.setBaseUrl("http://127.0.0.1:1");
        turnWhileGoingOnDuty(screen);
        // Both failures leave the recreated screen running and the status still "Off duty".
        assertEquals("Off duty", duty(screen.get()));
    }

    private static void turnWhileGoingOnDuty(ActivityController<MainActivity> screen) {
        screen.get().openCheckIn();
        shadowOf(getMainLooper()).idle();
        screen.get().findViewById(R.id.cv_onDuty).performClick();
        // The progress dialog is captured before recreate, so waiting until it stops showing means
        // the failed request was handled after the old screen was destroyed.
        Dialog progress = ShadowDialog.getLatestDialog();
        screen.recreate();
        await(() -> !progress.isShowing());
    }

    /** Hands a read QR code to the scanner's callback, as the camera decoder does. */
    private static void read(QRCodeScannerActivity qr, String text) throws Exception {
        BarcodeView view = ((DecoratedBarcodeView) qr.findViewById(R.id.barcode_view)).getBarcodeView();
        // The private callback field of BarcodeView holds the handler the scanner activity
        // registered, and calling it directly stands in for a camera decode.
        Field callback = BarcodeView.class.getDeclaredField("callback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(view)).barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }
}
