/*
 * Walks a job's pickup across several screens under Robolectric against the server the rule
 * provides. openJob logs in and can first have the server change the job's status behind the app's
 * back. It then opens the job list and follows its single row into JobItemActivity. From there,
 * each step takes the intent the current screen started (via next) and builds the next activity
 * from it: scan screen, cash dialog, signature screen with photo and form. The tests check the job
 * screen's status label and the order records the server stores. row and next are also used by the
 * home tests.
 */
package com.miretor.wingdriver.ui.job;

import static android.Manifest.permission.*;
import static android.os.Looper.getMainLooper;
import static com.miretor.wingdriver.StubServerRule.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.*;
import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.*;
import com.google.android.gms.vision.barcode.Barcode;
import com.miretor.wingdriver.App;
import com.miretor.wingdriver.StubServerRule;
import com.miretor.wingdriver.data.*;
import com.miretor.wingdriver.db.DbHelper;
import com.miretor.wingdriver.ui.main.MainActivity;
import com.miretor.wingdriver.utility.AppPreferences;
import com.thabit.driver.R;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;


/**
 * A job's pickup (job 2001: orders 200002 and 200003, cash from the sender), from the drawer's job
 * list on.
 */
@RunWith(RobolectricTestRunner.class)
public class JobItemJobTest {

    /**
     * Each test gets a fresh server; status, serverSetsJob and the file checks all read or change
     * it.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * A RecyclerView creates its row views only during layout, so measuring and laying it out in a
     * 1000 by 2000 area makes getChildAt return the row; position counts laid-out children, not
     * adapter items.
     */
    public static View row(RecyclerView list, int position) {
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    /** The next start of the screen, skipping others (permission requests). */
    public static Intent next(Activity from, Class<?> screen) {
        // Each getNextStartedActivity call removes the intent from the queue, so screens started
        // before the match are dropped and a later call sees only what came after; an empty queue
        // fails the test.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        }
        throw new AssertionError(screen.getSimpleName() + " not started");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void banner(JobItemActivity job, String status) {
        // Matches only the label's start, because the label also carries the order count, as in
        // "ACCEPTED · 2 orders".
        await(() -> text(job, R.id.tvStatusName).startsWith(status));
    }

    /**
     * Confirms the latest dialog; that dialog must be a MaterialDialog, or the cast fails.
     */
    private static void positive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    private String status(long id) throws Exception {
        // Reads what the server stored for the order, so the assertions check what actually
        // reached the server.
        return stub.server.order(id).getString("status");
    }

    /** As another device of the driver would. */
    private void serverSetsJob(OrderStatus status) throws Exception {
        // Changes job 2001 through the app's own user service, so the server's record moves on
        // while the open screens still show the old state.
        JobUpdateDTO dto = new JobUpdateDTO();
        dto.setId(2001L);
        dto.setStatus(status);
        ((App) RuntimeEnvironment.getApplication()).getComponent().userService().updateJobStatus(dto);
    }

    private JobItemActivity openJob(OrderStatus serverStatus) throws Exception {
        stub.logIn();
        // With null the job keeps its seeded status, which the first test shows as ACCEPTED.
        if (serverStatus != null) serverSetsJob(serverStatus);
        JobListActivity jobs = Robolectric.buildActivity(JobListActivity.class).setup().get();
        RecyclerView list = jobs.findViewById(R.id.order_list);
        // The list must hold exactly one job before its first row is tapped.
        await(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();
        // Building the job screen from the intent the row started keeps whatever extras the list
        // puts in it.
        JobItemActivity job = Robolectric.buildActivity(JobItemActivity.class, next(jobs, JobItemActivity.class)).setup().get();
        // The status button turns visible once the screen has loaded the job, so later clicks act
        // on a ready screen.
        await(() -> job.findViewById(R.id.statusButton).getVisibility() == View.VISIBLE);
        return job;
    }

    private CompleteJobScanActivity scanScreen(JobItemActivity job, int button) {
        // button is either the status button or the laser-scan button; both start the same scan
        // screen.
        job.findViewById(button).performClick();
        return Robolectric.buildActivity(CompleteJobScanActivity.class, next(job, CompleteJobScanActivity.class)).setup().get();
    }

    private static void scan(CompleteJobScanActivity screen, String number) {
        // Hands the screen a Barcode with only its displayValue set, skipping the camera, then
        // idles the looper so any work the callback posts runs before the asserts.
        Barcode barcode = new Barcode();
        barcode.displayValue = number;
        screen.onBarcodeScanned(barcode);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Taps sign and checks the payment dialog's total, which depends on what was scanned: "40.00
     * AED" with both orders, "20.00 AED" with one. It then confirms, waits for the scan screen to
     * finish and opens the signature screen it started.
     */
    private static PickupSignatureJobActivity collectCash(CompleteJobScanActivity scan, String amount) {
        scan.findViewById(R.id.fab_sign).performClick();
        assertEquals(amount, ((TextView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.totalAmount)).getText().toString());
        positive();
        await(scan::isFinishing);
        return Robolectric.buildActivity(PickupSignatureJobActivity.class, next(scan, PickupSignatureJobActivity.class)).setup().get();
    }

    private static void photo(PickupSignatureJobActivity signature) throws Exception {
        // Granting the permissions first keeps the photo button from stopping at a permission
        // request.
        shadowOf(signature.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        signature.findViewById(R.id.btnPhotoSender).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).setSelectedIndex(0);
        positive();
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3}); // any picture
        // Answers the activity the chooser started, as if a picture was picked; the result carries
        // only the file's Uri.
        shadowOf(signature).receiveResult(shadowOf(signature).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The photo thumbnail appears only after the picked file has been taken in.
        await(() -> signature.findViewById(R.id.iBtnPhoto).getVisibility() == View.VISIBLE);
    }

    /**
     * Types the name and a fixed phone number, draws one stroke when sign is true, then taps save.
     * With sign false the pad is left as it is, so a test that needs an empty signature must clear
     * the pad first.
     */
    private static void fill(Activity screen, String name, boolean sign) {
        ((EditText) screen.findViewById(R.id.etNameSender)).setText(name);
        ((EditText) screen.findViewById(R.id.etPhoneSender)).setText("971500000001");
        View pad = screen.findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        for (int action : sign ? new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP} : new int[0]) {
            // The coordinates come from the action codes DOWN 0, MOVE 2 and UP 1, giving points
            // (10,10), (90,50) and (50,30); all three events share time t.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10 + 40 * action, 10 + 20 * action, 0));
        }
        screen.findViewById(R.id.btnSaveSender).performClick();
    }

    /**
     * First submits with nothing chosen to check the please-select toast, then clicks the row
     * equal to reason and submits again; if no row matches, nothing gets selected.
     */
    private static void chooseReason(androidx.fragment.app.FragmentActivity screen, String reason) {
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("reason_list_dialog") != null);
        View dialog = screen.getSupportFragmentManager().findFragmentByTag("reason_list_dialog").getView();
        ListView reasons = dialog.findViewById(R.id.reason_list);
        // The reason list is filled later than the dialog appears, so the adapter is awaited
        // before it is counted.
        await(() -> reasons.getAdapter() != null);
        dialog.findViewById(R.id.btn_submit_reason).performClick();
        assertEquals(screen.getString(R.string.please_select_reason), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < reasons.getCount(); i++) {
            if (reason.equals(reasons.getItemAtPosition(i))) reasons.performItemClick(null, i, i);
        }
        dialog.findViewById(R.id.btn_submit_reason).performClick();
    }

    @Test
    public void acceptedJobGoesOnPickUpArrivesAndIsPickedUpWithScansCashAndSignature() throws Exception {
        JobItemActivity job = openJob(null);
        assertEquals("ACCEPTED · 2 orders", text(job, R.id.tvStatusName));
        job.findViewById(R.id.statusButton).performClick();
        banner(job, "ON THE WAY");
        // Going on the way is recorded on order 2002, one of the job's orders.
        assertEquals("on_pick_up", status(2002L));
        job.findViewById(R.id.statusButton).performClick();
        banner(job, "ARRIVED");
        // Arriving marks the job record 2001 and both of its orders as arrived.
        for (long id : new long[]{2001L, 2002L, 2003L}) assertEquals("arrived", status(id));

        CompleteJobScanActivity scan = scanScreen(job, R.id.statusButton);
        scan(scan, "200002");
        scan(scan, "200003");
        assertEquals("2 of 2 scanned", text(scan, R.id.tvOrderCount));
        PickupSignatureJobActivity signature = collectCash(scan, "40.00 AED");
        // The cash step alone marks the first charge item of each order paid, before the signature
        // is saved.
        for (long id : new long[]{2002L, 2003L}) {
            assertTrue(stub.server.order(id).getJSONArray("charge_items").getJSONObject(0).getBoolean("paid"));
        }
        assertEquals("2 of 2 orders scanned", text(signature, R.id.tvScanOrders));
        photo(signature);
        fill(signature, "Sam Sender", true);
        await(signature::isFinishing);

        banner(job, "PICKED UP");
        JSONObject stored = stub.server.order(2001L);
        assertEquals("picked_up", stored.getString("status"));
        assertEquals("Sam Sender", stored.getString("sender_from"));
        assertTrue(stub.server.file(stored.getLong("sender_signature_id")).length > 0);
        // The signature and the photo must be uploaded as two separate files.
        assertNotEquals(stored.getLong("sender_signature_id"), stored.getLong("sender_photo_id"));
        assertTrue(stub.server.file(stored.getLong("sender_photo_id")).length > 0);
        for (long id : new long[]{2002L, 2003L}) assertEquals("picked_up", status(id));
    }

    @Test
    public void theLaserScanTakesTheZebraScannersReads() throws Exception {
        JobItemActivity job = openJob(OrderStatus.ARRIVED);
        CompleteJobScanActivity laser = scanScreen(job, R.id.btnLaserScan);
        // Idling first lets the laser screen finish starting; the static scan call then delivers a
        // read, and the second idle lets the screen handle it.
        shadowOf(getMainLooper()).idle();
        com.symbol.emdk.barcode.Scanner.scan("200003");
        shadowOf(getMainLooper()).idle();
        assertEquals("1 of 2 scanned", text(laser, R.id.tvOrderCount));
    }

    @Test
    public void theScanScreenTurnedLoadsTheJobsOrdersAgain() throws Exception {
        JobItemActivity job = openJob(OrderStatus.ARRIVED);
        job.findViewById(R.id.statusButton).performClick();
        ActivityController<CompleteJobScanActivity> scan = Robolectric.buildActivity(CompleteJobScanActivity.class,
                next(job, CompleteJobScanActivity.class)).setup();
        // recreate destroys and rebuilds the scan screen as a rotation would; the rebuilt screen
        // must load the job's orders again, so the count starts again at 0 of 2.
        scan.recreate();
        await(() -> "0 of 2 scanned".equals(text(scan.get(), R.id.tvOrderCount)));
        scan(scan.get(), "200002");
        scan(scan.get(), "200003");
        collectCash(scan.get(), "40.00 AED");
    }

    @Test
    public void theSendersPhotoOutlivesTurningTheSignatureScreen() throws Exception {
        JobItemActivity job = openJob(OrderStatus.ARRIVED);
        CompleteJobScanActivity scan = scanScreen(job, R.id.statusButton);
        scan(scan, "200002");
        scan(scan, "200003");
        PickupSignatureJobActivity signature = collectCash(scan, "40.00 AED");
        photo(signature);
        Bundle state = new Bundle();
        // Saves the signature screen's state and builds a new one from the same intent and that
        // bundle, as Android does after a rotation; the photo must survive into it.
        signature.onSaveInstanceState(state);
        PickupSignatureJobActivity turned = Robolectric.buildActivity(PickupSignatureJobActivity.class, signature.getIntent()).setup(state).get();
        assertEquals(View.VISIBLE, turned.findViewById(R.id.iBtnPhoto).getVisibility());
        fill(turned, "Sam Sender", true);
        banner(job, "PICKED UP");
        assertTrue(stub.server.file(stub.server.order(2001L).getLong("sender_photo_id")).length > 0);
    }

    @Test
    public void aJobWithoutLocationsAndAnOrderWithoutAPackageStillOpenAndScan() throws Exception {
        stub.reseed(seed -> {
            StubServerRule.order(seed, 2001L).remove("pickup_location");
            StubServerRule.order(seed, 2001L).remove("drop_location");
            StubServerRule.order(seed, 2003L).remove("package");
        });
        JobItemActivity job = openJob(OrderStatus.ARRIVED);
        // The job screen still fills its company icon and lists order 200003 as its second row,
        // even with the removed fields.
        assertEquals("O", text(job, R.id.iconCompany));
        assertEquals("200003", ((TextView) row(job.findViewById(R.id.recyclerView), 1).findViewById(R.id.tvOrderNumber)).getText().toString());
        CompleteJobScanActivity scan = scanScreen(job, R.id.statusButton);
        scan(scan, "200003");
        assertEquals("200003", ((TextView) row(scan.findViewById(R.id.recycler_view), 0).findViewById(R.id.tvOrderNumber)).getText().toString());
    }

    @Test
    public void partialPickupChecksScansAndSignatureThenAsksWhyTheRestFailed() throws Exception {
        JobItemActivity job = openJob(OrderStatus.ARRIVED);
        CompleteJobScanActivity scan = scanScreen(job, R.id.statusButton);
        // A number that belongs to no order of the job gives the no-result toast, and a repeated
        // scan gives the already-scanned toast; neither is counted.
        scan(scan, "999999");
        assertEquals(scan.getString(R.string.message_text_barcode_result_no), ShadowToast.getTextOfLatestToast());
        scan(scan, "200002");
        scan(scan, "200002");
        assertEquals(scan.getString(R.string.message_text_barcode_result_already), ShadowToast.getTextOfLatestToast());
        assertEquals("1 of 2 scanned", text(scan, R.id.tvOrderCount));

        // With one of the two orders scanned, only that order's cash is collected.
        PickupSignatureJobActivity signature = collectCash(scan, "20.00 AED");
        fill(signature, "", true);
        assertEquals(signature.getString(R.string.message_please_fill_all_fields), ShadowToast.getTextOfLatestToast());
        // Clearing the pad and saving unsigned must be refused, and no request path may mention a
        // file, so nothing has been uploaded yet.
        signature.findViewById(R.id.btnCleanSender).performClick();
        fill(signature, "Sam Sender", false);
        assertEquals(signature.getString(R.string.error_empty_signature), ShadowToast.getTextOfLatestToast());
        assertFalse(stub.server.requests().toString().contains("file"));

        fill(signature, "Sam Sender", true);
        // The reason goes to the unscanned order 2003 only; the scanned 2002 is picked up and the
        // job becomes partial_complete.
        chooseReason(signature, "Parcel not ready");
        banner(job, "PARTIALLY COMPLETED");
        assertEquals("partial_complete", status(2001L));
        assertEquals("picked_up", status(2002L));
        assertEquals("parcel_not_ready", status(2003L));
    }

    @Test
    public void failingTheJobAsksForAReasonAndFailsAllItsOrders() throws Exception {
        JobItemActivity job = openJob(null);
        job.findViewById(R.id.failedJobButton).performClick();
        // Failing the job needs a confirmation first, then a reason; that reason becomes the
        // status of every order in the job.
        positive();
        chooseReason(job, "Sender not available");
        banner(job, "FAILED");
        assertEquals("all_failed", status(2001L));
        for (long id : new long[]{2002L, 2003L}) assertEquals("sender_not_available", status(id));
    }

    @Test
    public void theMapOpensAndTheSenderCanBeCalled() throws Exception {
        JobItemActivity job = openJob(null);
        job.findViewById(R.id.fab_show_map).performClick();
        assertEquals(View.VISIBLE, job.findViewById(R.id.mapLayout).getVisibility());

        job.findViewById(R.id.phoneButton).performClick();
        positive();
        // The dial intent is started only after the confirmation, so the test polls for it instead
        // of reading the queue right away.
        await(() -> shadowOf(job).peekNextStartedActivity() != null);
        Intent dial = shadowOf(job).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+971501110010", dial.getData().toString());
        // Placing the call also stores one row for the job in the phone-records table.
        assertEquals(1, DatabaseUtils.queryNumEntries(DbHelper.db(), "temp_phone_records", "order_id = 2001"));
    }

    @Test
    public void serverRefusalShowsItsMessageAndAnExpiredLoginLogsOut() throws Exception {
        JobItemActivity job = openJob(null);
        // The server now holds ALL_FAILED while the screen still shows ACCEPTED, so the next
        // status change is refused; the toast carries the server's own message and the label stays
        // unchanged.
        serverSetsJob(OrderStatus.ALL_FAILED);
        job.findViewById(R.id.statusButton).performClick();
        await(() -> "Order J200001 is already all_failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(text(job, R.id.tvStatusName).startsWith("ACCEPTED"));

        // the token no longer works and the stored password can not renew it
        AppPreferences.setAuthToken("expired");
        // With an expired token and a password that no longer renews it, the next request ends the
        // session: the token is cleared and MainActivity is started.
        AccountManager.get(job).setPassword(new Account("driver@example.com", "com.thabit.driver"), "changed");
        job.findViewById(R.id.statusButton).performClick();
        await(() -> AppPreferences.getAuthToken() == null);
        next(job, MainActivity.class);
    }
}
