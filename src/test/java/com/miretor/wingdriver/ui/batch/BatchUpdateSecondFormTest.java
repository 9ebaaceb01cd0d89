/*
 * Drives the newer batch update flow. fromDrawer opens the hub, a status button starts the scan
 * screen, and Complete starts the submit screen. The submit screen's Complete asks for a signature
 * and a photo for pickup but not for arrived, then shows a Yes confirmation that sends the update
 * and returns to the hub. Orders 1001 and 1004 are stored on the device before each test; other
 * orders are found on the server or refused, depending on the status. Codes come from the camera
 * reader through camera or from the device scanners' scan calls. One test sets Build.MANUFACTURER
 * to Honeywell and restores it in finally.
 */
package com.miretor.wingdriver.ui.batch;

import static com.miretor.wingdriver.StubServerRule.await;
import static com.miretor.wingdriver.ui.batch.BatchSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Build;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.honeywell.aidc.BarcodeReader;
import com.miretor.wingdriver.StubServerRule;
import com.miretor.wingdriver.ui.batch.v2.BatchOrderSubmitActivity;
import com.miretor.wingdriver.ui.batch.v2.BatchOrderUpdateScanActivity;
import com.miretor.wingdriver.utility.AppPreferences;
import com.symbol.emdk.barcode.Scanner;
import com.thabit.driver.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Batch update, second form: the drawer's "batch update" hub, the scan screen and the submit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchUpdateSecondFormTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Kept in a field so a test can tap a second status button on the same hub after scanFor. It
     * is named in full because another BatchOrderUpdateActivity sits in this package.
     */
    private com.miretor.wingdriver.ui.batch.v2.BatchOrderUpdateActivity hub;

    @Before
    public void logIn() throws Exception {
        stub.logIn();
        // 1001 and 1004 are on the device before any scan; 1003 is added only in the test that
        // needs it.
        openedBefore(1001L);
        openedBefore(1004L);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * Each call builds a fresh main screen and hub from the drawer and stores the hub in the
     * field.
     */
    private BatchOrderUpdateScanActivity scanFor(int statusButton) {
        hub = fromDrawer(R.id.menu_batch_update, com.miretor.wingdriver.ui.batch.v2.BatchOrderUpdateActivity.class);
        click(hub.findViewById(statusButton));
        return next(hub, BatchOrderUpdateScanActivity.class);
    }

    private static DialogFragment dialog(BatchOrderSubmitActivity submit, String tag) {
        return (DialogFragment) submit.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Answers Yes in the confirmation and returns the question it asked. */
    private static String confirm() {
        // The latest dialog is the submit screen's confirmation; settle then waits out the update
        // request.
        MaterialDialog confirmation = (MaterialDialog) ShadowDialog.getLatestDialog();
        String question = ((TextView) confirmation.getCustomView().findViewById(R.id.txtTitle)).getText().toString();
        click(confirmation.getCustomView().findViewById(R.id.btnYes));
        settle();
        return question;
    }

    @Test
    public void pickedUpOrdersGetTheSenderSignature() throws Exception {
        BatchOrderUpdateScanActivity scan = scanFor(R.id.btnPickup);
        // 100001 is order 1001, stored on the device and taken for pickup.
        camera(scan, "100001");
        assertEquals("Scanned - 1", count(scan));
        click(scan.findViewById(R.id.btnComplete));

        BatchOrderSubmitActivity submit = next(scan, BatchOrderSubmitActivity.class);
        // The submit screen's title names the chosen status.
        assertEquals("PICKUP", submit.getSupportActionBar().getTitle());
        click(submit.findViewById(R.id.btnComplete));
        sign(dialog(submit, "signature_dialog"));
        click(dialog(submit, "signature_dialog").getDialog().findViewById(R.id.btnSave));
        await(() -> dialog(submit, "photo_dialog") != null);
        // Cancel skips the photo, leaving only the sender signature. The confirmation follows, and
        // Yes sends one order.
        click(dialog(submit, "photo_dialog").getDialog().findViewById(R.id.tvCancel));
        assertEquals("Are you sure you want to update 1 order ?", confirm());

        next(submit, com.miretor.wingdriver.ui.batch.v2.BatchOrderUpdateActivity.class);
        JSONObject order = stub.server.order(1001L);
        assertEquals("picked_up", order.getString("status"));
        // The signature was stored on the server as a file and linked as sender_signature_id.
        assertNotNull(stub.server.file(order.getLong("sender_signature_id")));
    }

    @Test
    public void scansTheUpdateCannotTakeAreRefused() {
        BatchOrderUpdateScanActivity scan = scanFor(R.id.btnDelivery);
        camera(scan, "100001");
        // not picked up yet
        assertEquals(scan.getString(R.string.order_not_found), ShadowToast.getTextOfLatestToast());
        // 100007 is refused with the server's completed message.
        camera(scan, "100007");
        assertEquals("Order 100007 is already completed", ShadowToast.getTextOfLatestToast());
        click(scan.findViewById(R.id.btnComplete));
        assertEquals(scan.getString(R.string.select_orders), ShadowToast.getTextOfLatestToast());

        // One piece of three counts as one scanned order, but Complete refuses with scan_all_items
        // and starts no screen.
        camera(scan, "100004-1");
        assertEquals("Scanned - 1", count(scan));
        click(scan.findViewById(R.id.btnComplete));
        assertEquals(scan.getString(R.string.scan_all_items), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void codesReadBackToBackAreBothTaken() throws Exception {
        // Order 1003 must be on the device for the second pickup code to be taken.
        openedBefore(1003L);
        BatchOrderUpdateScanActivity scan = scanFor(R.id.btnPickup);
        // the device's scanner reads the second code before the first lookup answers
        idle();
        Scanner.scan("100001");
        Scanner.scan("100003");
        // Both lookups land, so the count reaches two, not one.
        await(() -> count(scan).equals("Scanned - 2"));
    }

    @Test
    public void theReadPiecesOfAnOrderCountAndStayWhenTheDriverSwitchesAway() {
        hub = fromDrawer(R.id.menu_batch_update, com.miretor.wingdriver.ui.batch.v2.BatchOrderUpdateActivity.class);
        click(hub.findViewById(R.id.btnArrived));
        // Kept as a controller so the lifecycle can be stepped after the scans.
        ActivityController<BatchOrderUpdateScanActivity> screen = Robolectric.buildActivity(
                BatchOrderUpdateScanActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
        BatchOrderUpdateScanActivity scan = screen.get();
        RecyclerView list = scan.findViewById(R.id.recycler);
        idle();
        for (String piece : new String[]{"100004-1", "100004-2", "100004-3"}) {
            Scanner.scan(piece);
            // substring(7) is the piece number after 100004-, giving 1, 2 then 3, which must match
            // the row's scanned count.
            String pieces = piece.substring(7);
            await(() -> list.getAdapter().getItemCount() == 1
                    && pieces.equals(((TextView) row(list, 0).findViewById(R.id.txt_ScannedCount)).getText().toString()));
        }

        // another app, then back, before completing
        screen.pause().stop().restart().start().resume();
        // Complete still starts the submit screen, so the three pieces survived the
        // pause-to-resume round trip.
        click(scan.findViewById(R.id.btnComplete));
        next(scan, BatchOrderSubmitActivity.class);
    }

    @Test
    public void otherStatusesTakeOrdersFromTheServerWithoutSignature() throws Exception {
        BatchOrderUpdateScanActivity scan = scanFor(R.id.btnArrived);
        // Under arrived, 100007 gives not-found rather than the completed message seen under
        // delivery.
        camera(scan, "100007");
        assertEquals(scan.getString(R.string.order_not_found), ShadowToast.getTextOfLatestToast());
        // not on the device: the server finds it
        camera(scan, "100005");
        assertEquals("Scanned - 1", count(scan));
        click(scan.findViewById(R.id.btnComplete));

        BatchOrderSubmitActivity submit = next(scan, BatchOrderSubmitActivity.class);
        click(submit.findViewById(R.id.btnComplete));
        // Arrived asks for no signature: Complete goes straight to the confirmation.
        assertNull(dialog(submit, "signature_dialog"));
        confirm();
        next(submit, com.miretor.wingdriver.ui.batch.v2.BatchOrderUpdateActivity.class);
        assertEquals("arrived_at_border", stub.server.order(1005L).getString("status"));
    }

    @Test
    public void onAHoneywellDeviceTheChosenScannerReads() {
        String maker = Build.MANUFACTURER;
        // The maker is set by reflection; finally restores the saved value so later tests see the
        // real one.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Honeywell");
        try {
            BatchOrderUpdateScanActivity builtIn = scanFor(R.id.btnArrived);
            // On this maker with default settings the scan screen has no camera reader fragment.
            assertNull(builtIn.findViewById(R.id.barcode_fragment));
            // the driver scans a label with the device's scanner
            BarcodeReader.scan("100005");
            await(() -> count(builtIn).equals("Scanned - 1"));
            settle();

            // Choosing Camera as the scanner type brings the camera reader back on the next scan
            // screen started from the same hub.
            AppPreferences.setScannerType("Camera");
            click(hub.findViewById(R.id.btnArrived));
            BatchOrderUpdateScanActivity camera = next(hub, BatchOrderUpdateScanActivity.class);
            camera(camera, "100006");
            assertEquals("Scanned - 1", count(camera));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
    }
}
