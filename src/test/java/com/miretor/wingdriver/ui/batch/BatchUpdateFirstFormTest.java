/*
 * Drives the older batch update screen, started directly with its Scan menu item already tapped.
 * Codes come back as camera results through scan and read, or from the device scanner. rows holds
 * one row per order with its scanned piece count. Delivered leads through the signature dialog and
 * the photo dialog to one update on the stub server. The before step stores orders 1004 to 1006 on
 * the device, as the order screen does when they are opened. Tests cover delivery with a picture
 * or a PDF, overlapping reads, refused and incomplete scans, an empty pad, partial server updates
 * and a lost session.
 */
package com.miretor.wingdriver.ui.batch;

import static com.miretor.wingdriver.StubServerRule.await;
import static com.miretor.wingdriver.ui.batch.BatchSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.App;
import com.miretor.wingdriver.StubServerRule;
import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.db.model.HistoryItem;
import com.miretor.wingdriver.data.MarketplaceSettings;
import com.miretor.wingdriver.data.OrderNumberItem;
import com.miretor.wingdriver.ui.main.MainActivity;
import com.miretor.wingdriver.utility.AppPreferences;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Batch update, first form: scan the orders with the camera, then signature, photo and one update.
 * Nothing in the app starts this screen (only its manifest entry names it), so it is started alone.
 */
@RunWith(RobolectricTestRunner.class)
public class BatchUpdateFirstFormTest {

    /**
     * A fresh stub server for each test; its order and file records show what the update sent.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Built once in openTheScreen and shared by every helper, so each test works on this one
     * instance.
     */
    private BatchOrderUpdateActivity screen;

    @Before
    public void openTheScreen() throws Exception {
        stub.logIn();
        // Orders 1004 to 1006 are stored on the device first, like orders the driver opened
        // before.
        openedBefore(1004L);
        openedBefore(1005L);
        openedBefore(1006L);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen = Robolectric.buildActivity(BatchOrderUpdateActivity.class).setup().get();
        // Tapping Scan starts the camera screen for a result; scan and read take that intent from
        // the screen.
        shadowOf(screen).clickMenuItem(R.id.action_scan);
    }

    /** The camera screen that Scan opened reads the code; after each code the screen opens it again. */
    private void scan(String code) {
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The scanner screen is built from that intent only to check its title; the code itself
        // goes back through read.
        BatchScannerActivity scanner = Robolectric.buildActivity(BatchScannerActivity.class, camera).setup().get();
        assertEquals(scanner.getString(R.string.scan_barcode), scanner.getSupportActionBar().getTitle());
        read(camera, code);
        settle();
    }

    private void read(Intent camera, String code) {
        // Wraps the code the way the zxing capture screen returns it, as CODE_128 with no raw
        // bytes or points, and delivers it as an OK result for that camera intent.
        Intent read = CaptureManager.resultIntent(new BarcodeResult(new Result(code, null, null, BarcodeFormat.CODE_128), null), null);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, read);
    }

    private List<OrderNumberItem> rows() {
        // The adapter's data has one OrderNumberItem per order, with its number and scannedCount.
        return ((OrderNumberAdapter) ((androidx.recyclerview.widget.RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter()).getData();
    }

    private DialogFragment dialog(String tag) {
        // The signature and photo dialogs are found by tag; null means the dialog is not or no
        // longer shown.
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void scannedPiecesAreDeliveredWithSignatureAndPhoto() throws Exception {
        // The three pieces all belong to order 100004, so the list keeps one row with scannedCount
        // 3, and the subtitle counts orders, not pieces.
        for (String piece : new String[]{"100004-1", "100004-2", "100004-3"}) scan(piece);
        assertEquals(1, rows().size());
        assertEquals(3, rows().get(0).scannedCount);
        assertEquals("Scanned - 1", screen.getSupportActionBar().getSubtitle());
        View delivered = screen.findViewById(R.id.btnDelivered);
        assertEquals(View.VISIBLE, delivered.getVisibility());

        click(delivered);
        // sign draws a stroke so Save is accepted; an empty pad is refused, as a later test shows.
        sign(dialog("signature_dialog"));
        click(dialog("signature_dialog").getDialog().findViewById(R.id.btnSave));
        await(() -> dialog("photo_dialog") != null);

        DialogFragment photo = dialog("photo_dialog");
        click(photo.getDialog().findViewById(R.id.btnUpload));
        MaterialDialog source = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 0 is the source whose result carries an images array of paths. The picture is
        // written before that result is delivered.
        source.setSelectedIndex(0);
        click(source.getActionButton(DialogAction.POSITIVE));
        File picture = new File(screen.getCacheDir(), "parcel.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 20 by 20 JPEG at quality 90 gives a real file whose length the server's copy must
            // match.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("images", new String[]{picture.getPath()}));
        // the uploaded picture shows in the dialog
        await(() -> ((ImageView) photo.getDialog().findViewById(R.id.img)).getDrawable() != null);
        click(photo.getDialog().findViewById(R.id.btnSave));
        // The screen finishes once the update has gone through.
        await(screen::isFinishing);

        JSONObject order = stub.server.order(1004L);
        assertEquals("completed", order.getString("status"));
        // The signature and the photo are each stored as files on the server; the photo arrives
        // with the local picture's exact length.
        assertNotNull(stub.server.file(order.getLong("delivery_signature_id")));
        assertEquals(picture.length(), stub.server.file(order.getLong("delivered_to_photo_id")).length);
    }

    @Test
    public void codesReadBackToBackAndByTheDeviceScannerAreEachLookedUp() {
        // the second code is read before the first lookup answers; then the device's scanner reads
        read(shadowOf(screen).getNextStartedActivityForResult().intent, "100005");
        read(shadowOf(screen).getNextStartedActivityForResult().intent, "100006");
        settle();
        // Sorted because the two lookups may answer in either order; both must land.
        assertEquals(Arrays.asList("100005", "100006"), rows().stream().map(r -> r.number).sorted().collect(Collectors.toList()));
        idle();
        // Piece 1 of order 100004 from the device scanner becomes a third row, with one piece
        // counted.
        Scanner.scan("100004-1");
        settle();
        assertEquals("100004", rows().get(2).number);
        assertEquals(1, rows().get(2).scannedCount);
    }

    @Test
    public void aCancelledCameraUploadsNothingAndAChosenPdfIsTheProof() throws Exception {
        scan("100005");
        click(screen.findViewById(R.id.btnDelivered));
        sign(dialog("signature_dialog"));
        click(dialog("signature_dialog").getDialog().findViewById(R.id.btnSave));
        await(() -> dialog("photo_dialog") != null);
        DialogFragment photo = dialog("photo_dialog");
        // Requests counted before the camera attempt; a cancelled camera must leave the number
        // unchanged.
        int requests = stub.server.requests().size();

        // without the multiple-images setting the camera app is used; the driver goes back from it
        MarketplaceSettings settings = AppPreferences.getSettings();
        // The current settings are swapped out for the camera attempt and put back before the PDF
        // choice.
        AppPreferences.setSettings(new MarketplaceSettings(new JSONObject().put("multibox_enable", true), null));
        // Source 1 starts the camera app for a result.
        choose(photo, 1);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A real second passes and the looper drains before counting, so any late request would be
        // included.
        Thread.sleep(1000);
        idle();
        assertEquals(requests, stub.server.requests().size());

        // with the setting, a PDF file is chosen
        AppPreferences.setSettings(settings);
        // Source 2 opens a file chooser whose result carries the PDF's file uri as data.
        choose(photo, 2);
        File pdf = new File(screen.getCacheDir(), "proof.pdf");
        // A small file beginning with the PDF header is enough for the chooser result.
        Files.write(pdf.toPath(), "%PDF-1.4 proof".getBytes());
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        await(() -> ((ImageView) photo.getDialog().findViewById(R.id.img)).getDrawable() != null);
        click(photo.getDialog().findViewById(R.id.btnSave));
        await(screen::isFinishing);
        JSONObject order = stub.server.order(1005L);
        assertEquals("completed", order.getString("status"));
        // the proof is the file uploaded after the signature
        assertTrue(order.getLong("delivered_to_photo_id") > order.getLong("delivery_signature_id"));
    }

    /** Upload in the photo dialog, then the source at the position in the list. */
    private static void choose(DialogFragment photo, int source) {
        click(photo.getDialog().findViewById(R.id.btnUpload));
        MaterialDialog sources = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Sources are picked by position, so the order of the list decides what 0, 1 and 2 mean.
        sources.setSelectedIndex(source);
        click(sources.getActionButton(DialogAction.POSITIVE));
    }

    @Test
    public void refusedOrdersIncompleteScansAndAnEmptyPadBlockTheUpdate() {
        // The server refuses 100007 as already completed, and no row is added.
        scan("100007");
        assertEquals("Order 100007 is already completed", ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());

        // Only one of three pieces is scanned, so Delivered refuses with scan_all_items and no
        // signature dialog opens.
        scan("100004-1");
        click(screen.findViewById(R.id.btnDelivered));
        assertEquals(screen.getString(R.string.scan_all_items), ShadowToast.getTextOfLatestToast());
        assertNull(dialog("signature_dialog"));

        scan("100004-2");
        scan("100004-3");
        click(screen.findViewById(R.id.btnDelivered));
        // Save without a stroke is refused. Cancel then closes the signature dialog, no photo
        // dialog follows, and order 1004 stays picked_up.
        click(dialog("signature_dialog").getDialog().findViewById(R.id.btnSave));
        assertEquals(screen.getString(R.string.error_empty_signature), ShadowToast.getTextOfLatestToast());
        click(dialog("signature_dialog").getDialog().findViewById(R.id.tvCancel));
        assertNull(dialog("signature_dialog"));
        assertNull(dialog("photo_dialog"));
        assertEquals("picked_up", stub.server.order(1004L).optString("status"));
    }

    @Test
    public void ordersTheServerDidNotUpdateStayAndALostSessionLogsOut() throws Exception {
        scan("100005");
        scan("100006");
        assertEquals(2, rows().size());
        // meanwhile the second order is cancelled elsewhere
        HistoryItem cancelled = new HistoryItem();
        // The status changes through the app's own user service, so 1006 is cancelled before the
        // batch update is sent.
        cancelled.setOrderId(1006L);
        cancelled.setStatus(OrderStatus.CANCELLED);
        ((App) RuntimeEnvironment.getApplication()).getComponent().userService().updateOrderStatus(cancelled);
        click(screen.findViewById(R.id.btnDelivered));
        sign(dialog("signature_dialog"));
        click(dialog("signature_dialog").getDialog().findViewById(R.id.btnSave));
        await(() -> dialog("photo_dialog") != null);
        // Cancelling the photo still sends the update without a photo. Only 1005 completes, 1006
        // stays listed and the screen stays open.
        click(dialog("photo_dialog").getDialog().findViewById(R.id.tvCancel));
        settle();
        assertEquals("completed", stub.server.order(1005L).getString("status"));
        assertEquals(1, rows().size());
        assertEquals("100006", rows().get(0).number);
        assertFalse(screen.isFinishing());

        // With the token expired and the stored password changed, the next lookup cannot get a new
        // session. The token is cleared and the main screen is started.
        loseSession();
        scan("100004-1");
        assertNull(AppPreferences.getAuthToken());
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
