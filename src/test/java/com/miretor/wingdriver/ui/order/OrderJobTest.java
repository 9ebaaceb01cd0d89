/*
 * Drives single orders through OrderItemActivity against the server the rule provides. The @Before
 * step registers the image provider, logs in and takes the app's UserService. Tests use that
 * service both to fetch an order for the screen's intent and to change server records behind the
 * screen. click, type and choose act as the driver and idle the main looper after each act; settle
 * waits until no progress dialog shows; status reads what the server stored. Each test walks one
 * path (accepting and the steps on the way, pickup and delivery with payments and proof, failure
 * reasons, location requests, refusals and logout) and asserts on toasts, views and the server's
 * order record.
 */
package com.miretor.wingdriver.ui.order;

import static android.os.Looper.getMainLooper;
import static com.miretor.wingdriver.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.App;
import com.miretor.wingdriver.StubServerRule;
import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.db.model.BarcodeItem;
import com.miretor.wingdriver.db.model.HistoryItem;
import com.miretor.wingdriver.ui.job.JobPagerAdapter;
import com.miretor.wingdriver.ui.job.MyJobListFragment;
import com.miretor.wingdriver.ui.main.MainActivity;
import com.miretor.wingdriver.utility.AcceptPaymentDialog;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.ProofPaymentDialog;
import com.squareup.picasso.PicassoProvider;
import com.thabit.driver.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * An order opened from the home list: accept, the steps on the way, pickup and delivery proof
 * with their charges, failure with a reason, location requests; against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobTest {

    /**
     * Gives each test a fresh server; reseed changes its data before the screens load it.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Set in logIn; it goes through the app's component, so it shares the app's client and login.
     */
    private UserService service;

    @Before
    public void logIn() throws Exception {
        // The image library's provider is registered under the app's authority before any screen
        // loads images.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.thabit.driver.com.squareup.picasso");
        stub.logIn();
        service = ((App) RuntimeEnvironment.getApplication()).getComponent().userService();
    }

    // ------------------------------------------------------------------ the driver's hands

    private static void click(View view) {
        // Checking visibility first makes a test fail at a hidden button rather than press one the
        // driver could not see; the idle runs what the click posts.
        assertEquals(View.VISIBLE, view.getVisibility());
        view.performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
        // The idle lets work triggered by the text change run before the next step.
        shadowOf(getMainLooper()).idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Looks the id up from the activity window's decor view, so one helper serves both
        // activities and views.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static void sign(View pad) {
        // One stroke of three events, 20 ms apart, through (10,10), (40,30) and (80,20), so the
        // pad holds a real signature.
        long t = SystemClock.uptimeMillis();
        float[][] points = {{10, 10}, {40, 30}, {80, 20}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], points[i][0], points[i][1], 0));
        }
    }

    /** Taps an entry of a list dialog. */
    private static void choose(MaterialDialog dialog, int index) {
        // Clicking the row's view fires the dialog's item callback, as a tap would; the row must
        // already be laid out for getChildAt to find it.
        RecyclerView list = dialog.getView().findViewById(com.afollestad.materialdialogs.R.id.md_contentRecyclerView);
        list.getChildAt(index).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper until no task's progress dialog shows. */
    private static void settle() {
        // A showing MaterialDialog with a progress bar marks a running task; dialogs that were
        // dismissed stay in the shown list, so isShowing filters them out.
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()
                && d instanceof MaterialDialog && ((MaterialDialog) d).getProgressBar() != null));
    }

    /**
     * Writes a real 20 by 20 JPEG into the cache, so code that decodes the picked image gets a
     * valid bitmap.
     */
    private static File picture(Activity activity, String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private String status(long id) {
        // optString gives an empty string when there is no status, so awaits that compare against
        // it keep polling instead of throwing.
        return stub.server.order(id).optString("status");
    }

    // ------------------------------------------------------------------ screens

    /** The order screen as the home list opens it, with the order the list holds. */
    private OrderItemActivity open(long id) throws Exception {
        // The order is put under "order" as the list does, so the screen starts from the same
        // data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderItemActivity.class)
                .putExtra("order", service.getOrder(id));
        OrderItemActivity screen = Robolectric.buildActivity(OrderItemActivity.class, intent).setup().get();
        // Waits out the screen's loading dialog, so tests start on a settled screen.
        settle();
        return screen;
    }

    /** Sets the order to the next status on the way. */
    private void next(OrderItemActivity screen, long id, String expected) {
        // Presses next and waits for the server to hold the expected status; after accept, two
        // calls give on_pick_up and then arrived.
        click(screen.findViewById(R.id.btnOrderNext));
        await(() -> expected.equals(status(id)));
        settle();
    }

    private static SignatureFragment delivery(OrderItemActivity screen) {
        click(screen.findViewById(R.id.btnOrderDeliver));
        // Returns the recipient form fragment by its tag; it is null if the button did not add it.
        return (SignatureFragment) screen.getSupportFragmentManager().findFragmentByTag("recipient_signature");
    }

    private static SenderSignatureDialog pickup(OrderItemActivity screen) {
        click(screen.findViewById(R.id.btnOrderPickup));
        return (SenderSignatureDialog) screen.getSupportFragmentManager().findFragmentByTag("sender_signature");
    }

    // ------------------------------------------------------------------ the job

    @Test
    public void newOrderFromHomeIsAcceptedPickedUpAndDelivered() throws Exception {
        // Login already ran in @Before, so the home is built directly.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof MyJobListFragment);
        ViewPager pager = main.findViewById(R.id.fragment_home_view_pager);
        // The fourth page is the one whose first row is order 100002, so it is selected and idled
        // before its fragment is read.
        pager.setCurrentItem(3);
        shadowOf(getMainLooper()).idle();
        RecyclerView list = ((JobPagerAdapter) pager.getAdapter()).getFragment(3).getView().findViewById(R.id.order_list);
        await(() -> list.getAdapter().getItemCount() > 0);
        // Measuring and laying out the list creates its row views, so getChildAt finds the first
        // row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        assertEquals("100002", text(list.getChildAt(0), R.id.tvOrderNumber));
        list.getChildAt(0).performClick();
        // The order screen is built from the intent the row started.
        OrderItemActivity screen = Robolectric.buildActivity(OrderItemActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();

        click(screen.findViewById(R.id.btnOrderAccept));
        await(() -> "accepted".equals(status(1002)));
        settle();
        assertEquals(screen.getString(R.string.order_accepted), ShadowToast.getTextOfLatestToast());
        next(screen, 1002, "on_pick_up");
        next(screen, 1002, "arrived");

        // The sender form comes prefilled with the sender's name; a signature and a typed waybill
        // are enough to save it.
        View sender = pickup(screen).getView();
        assertEquals("Byte Electronics", text(sender, R.id.etNameSender));
        sign(sender.findViewById(R.id.signature_pad));
        type(sender, R.id.tvWaybill, "WB-1002");
        click(sender.findViewById(R.id.btnSaveSender));
        await(() -> "picked_up".equals(status(1002)));
        settle();
        JSONObject order = stub.server.order(1002);
        // The typed waybill is stored on the server as the order's first barcode, and the
        // signature as a file.
        assertEquals("WB-1002", order.getJSONArray("barcodes").getJSONObject(0).getString("barcode"));
        assertNotNull(stub.server.file(order.getLong("sender_signature_id")));

        next(screen, 1002, "out_for_delivery");
        next(screen, 1002, "arrived_to_delivery_address");
        View recipient = delivery(screen).getView();
        assertEquals("Daniel Ortiz", text(recipient, R.id.etName));
        sign(recipient.findViewById(R.id.signature_pad));
        type(recipient, R.id.tvRecipWaybill, "WB-1002");
        click(recipient.findViewById(R.id.btnSave));
        await(() -> "completed".equals(status(1002)));
        settle();

        order = stub.server.order(1002);
        assertEquals("Daniel Ortiz", order.getString("delivered_to"));
        assertEquals("+971502220002", order.getString("delivered_to_phone"));
        assertNotNull(stub.server.file(order.getLong("delivery_signature_id")));
        assertEquals("delivered", order.getString("actual_delivery_option"));
        // Once the order is completed, the toast names the new status and the deliver and fail
        // buttons are hidden.
        assertEquals(screen.getString(R.string.order_status_updated, "Completed"), ShadowToast.getTextOfLatestToast());
        assertEquals("Completed", text(screen, R.id.tvOrderStatus));
        assertEquals(View.GONE, screen.findViewById(R.id.btnOrderDeliver).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.btnOrderFail).getVisibility());
    }

    // ------------------------------------------------------------------ pickup

    @Test
    public void senderPaysTheServiceInCashAndAWaybillOfAnotherOrderIsRefused() throws Exception {
        OrderItemActivity screen = open(1003);
        // For this order, opening the pickup also opens the payment dialog, addressed to the
        // sender; paying cash marks the first charge item paid with type cash.
        SenderSignatureDialog dialog = pickup(screen);
        Dialog payment = latest();
        assertTrue(payment instanceof AcceptPaymentDialog);
        assertEquals(screen.getString(R.string.payment_collect_from_sender), text(payment.getWindow().getDecorView(), R.id.tvPaymentTitle));
        click(payment.findViewById(R.id.btnPayCash));
        settle();
        assertFalse(payment.isShowing());
        JSONObject service = stub.server.order(1003).getJSONArray("charge_items").getJSONObject(0);
        assertTrue(service.getBoolean("paid"));
        assertEquals("cash", service.getString("payment_type"));

        View form = dialog.getView();
        // Saving is refused in order: first for the missing signature, then, once signed, for the
        // missing waybill.
        click(form.findViewById(R.id.btnSaveSender));
        assertEquals(screen.getString(R.string.error_empty_signature), ShadowToast.getTextOfLatestToast());
        sign(form.findViewById(R.id.signature_pad));
        click(form.findViewById(R.id.btnSaveSender));
        assertEquals(screen.getString(R.string.message_please_scan_barcode), ShadowToast.getTextOfLatestToast());

        // A waybill that belongs to another order brings back the server's message naming that
        // order; the status stays on_pick_up and no barcode is stored.
        type(form, R.id.tvWaybill, "100004-1");
        click(form.findViewById(R.id.btnSaveSender));
        settle();
        assertEquals("The barcode 100004-1 belongs to order 100004", ((MaterialDialog) latest()).getContentView().getText().toString());
        assertEquals("on_pick_up", status(1003));
        assertEquals(0, stub.server.order(1003).getJSONArray("barcodes").length());

        type(form, R.id.tvWaybill, "WB-1003");
        click(form.findViewById(R.id.btnSaveSender));
        await(() -> "picked_up".equals(status(1003)));
        assertEquals("WB-1003", stub.server.order(1003).getJSONArray("barcodes").getJSONObject(0).getString("barcode"));
    }

    // ------------------------------------------------------------------ delivery

    @Test
    public void recipientPaysByCardWithAPhotoOfTheSlip() throws Exception {
        OrderItemActivity screen = open(1005);
        // For order 1005, delivery opens payment first, totalling 89.50 AED. Paying by card opens
        // the proof dialog, which refuses to submit without a receipt.
        delivery(screen);
        Dialog payment = latest();
        assertEquals(screen.getString(R.string.payment_total, "89.50 AED"), text(payment.getWindow().getDecorView(), R.id.tvPaymentTotal));
        click(payment.findViewById(R.id.btnPayCard));
        ProofPaymentDialog proof = (ProofPaymentDialog) latest();
        click(proof.findViewById(R.id.btnProofSubmit));
        assertEquals(screen.getString(R.string.proof_missing), ((EditText) proof.findViewById(R.id.etProofReceipt)).getError());

        click(proof.findViewById(R.id.btnProofChoosePhoto));
        // The photo is picked through ACTION_OPEN_DOCUMENT, and the result returns the written
        // JPEG's Uri.
        IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(screen, "slip.jpg"))));
        await(() -> proof.findViewById(R.id.ivProofImage).getVisibility() == View.VISIBLE);
        type(proof.getWindow().getDecorView(), R.id.etProofReceipt, "R-778");
        click(proof.findViewById(R.id.btnProofSubmit));
        settle();

        // The payment lands on the second charge item, with type, receipt and the uploaded slip's
        // file id.
        JSONObject cod = stub.server.order(1005).getJSONArray("charge_items").getJSONObject(1);
        assertTrue(cod.getBoolean("paid"));
        assertEquals("credit_card", cod.getString("payment_type"));
        assertEquals("R-778", cod.getString("receipt"));
        assertNotNull(stub.server.file(cod.getLong("attachment_id")));
        assertFalse(proof.isShowing());
        assertFalse(payment.isShowing());
    }

    @Test
    public void recipientPaysOnTheCardTerminalOnceBluetoothIsOn() throws Exception {
        OrderItemActivity screen = open(1005);
        delivery(screen);
        Dialog payment = latest();
        click(payment.findViewById(R.id.btnPayTerminal));
        // The terminal step opens a fragment that first reports Bluetooth off; after enabling it
        // and retrying, the fragment goes away and the charge is paid by pos with a six-digit
        // receipt and a request id.
        View terminal = screen.getSupportFragmentManager().findFragmentByTag("mpos_intersoft_verification").getView();
        assertEquals(screen.getString(R.string.terminal_bluetooth_off), text(terminal, R.id.tvTerminalStatus));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        click(terminal.findViewById(R.id.btnTerminalRetry));
        await(() -> screen.getSupportFragmentManager().findFragmentByTag("mpos_intersoft_verification") == null);
        JSONObject cod = stub.server.order(1005).getJSONArray("charge_items").getJSONObject(1);
        assertTrue(cod.getBoolean("paid"));
        assertEquals("pos", cod.getString("payment_type"));
        assertTrue(cod.getString("receipt").matches("\\d{6}"));
        assertEquals("T0000001", cod.getString("request_id"));
        assertFalse(payment.isShowing());
    }

    @Test
    public void closingThePaymentLeavesTheOrderUndelivered() throws Exception {
        OrderItemActivity screen = open(1005);
        SignatureFragment form = delivery(screen);
        // Closing the payment also removes the delivery form, so nothing is paid and the status
        // stays out_for_delivery.
        click(latest().findViewById(R.id.btnPaymentClose));
        assertFalse(form.isAdded());
        JSONObject order = stub.server.order(1005);
        assertFalse(order.getJSONArray("charge_items").getJSONObject(1).getBoolean("paid"));
        assertEquals("out_for_delivery", order.getString("status"));
    }

    @Test
    public void theWaybillMustBeTheOrdersAndTheFormComplete() throws Exception {
        OrderItemActivity screen = open(1006);
        View form = delivery(screen).getView();
        type(form, R.id.tvRecipWaybill, "XYZ-1");
        // The toast count taken before the tap lets the await wait for both toasts that this save
        // produces, however long the server lookup takes.
        int toasts = ShadowToast.shownToastCount();
        click(form.findViewById(R.id.btnSave));
        // not the order's, so the server is asked: it knows no such barcode, which is no lost connection
        await(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals(screen.getString(R.string.message_text_barcode_result_no), ShadowToast.getTextOfLatestToast());

        // The order's own number passes the waybill check, and the save is then refused for the
        // missing signature; with the pad signed but the name cleared, it is refused for the
        // incomplete form.
        type(form, R.id.tvRecipWaybill, "100006");
        click(form.findViewById(R.id.btnSave));
        assertEquals(screen.getString(R.string.error_empty_signature), ShadowToast.getTextOfLatestToast());
        sign(form.findViewById(R.id.signature_pad));
        type(form, R.id.etName, "");
        click(form.findViewById(R.id.btnSave));
        assertEquals(screen.getString(R.string.message_please_fill_all_fields), ShadowToast.getTextOfLatestToast());
        assertEquals("arrived_to_delivery_address", status(1006));

        // a label put on the order elsewhere is found on the server, and the delivery goes on
        BarcodeItem label = new BarcodeItem();
        label.setOrderId(1006L);
        label.setBarcode("LABEL-0001");
        // The label is added on the server only, so the form must find it there when it is typed
        // as the waybill.
        service.barcodeUpdate(label);
        type(form, R.id.etName, "Chen Wei");
        type(form, R.id.tvRecipWaybill, "LABEL-0001");
        click(form.findViewById(R.id.btnSave));
        await(() -> "completed".equals(status(1006)));
    }

    @Test
    public void photosAndAPdfGoWithTheDelivery() throws Exception {
        // Permissions are granted up front so the photo button goes straight to its source dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OrderItemActivity screen = open(1006);
        View form = delivery(screen).getView();
        click(form.findViewById(R.id.btnPhoto));
        MaterialDialog source = (MaterialDialog) latest();
        // The first source returns its pick as an "images" extra holding file paths rather than as
        // a Uri.
        choose(source, 0);
        source.getActionButton(DialogAction.POSITIVE).performClick();
        IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().putExtra("images", new String[]{picture(screen, "parcel.jpg").getPath()}));
        await(() -> form.findViewById(R.id.iBtnPhoto).getVisibility() == View.VISIBLE);

        click(form.findViewById(R.id.btnPhoto));
        source = (MaterialDialog) latest();
        // The third source picks a file through a Uri; the request count taken just before lets
        // the test wait for the upload.
        choose(source, 2);
        source.getActionButton(DialogAction.POSITIVE).performClick();
        IntentForResult pdfPick = shadowOf(screen).getNextStartedActivityForResult();
        File pdf = new File(screen.getCacheDir(), "note.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 delivery note".getBytes());
        int uploads = stub.server.requests().size();
        shadowOf(screen).receiveResult(pdfPick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        await(() -> stub.server.requests().size() > uploads);

        sign(form.findViewById(R.id.signature_pad));
        type(form, R.id.tvRecipWaybill, "100006");
        click(form.findViewById(R.id.btnSave));
        await(() -> "completed".equals(status(1006)));
        // Both the picture and the PDF end up among the delivery's photo ids, each stored as a
        // file.
        JSONArray photos = stub.server.order(1006).getJSONArray("delivered_to_photo_ids");
        assertEquals(2, photos.length());
        assertNotNull(stub.server.file(photos.getLong(0)));
        assertNotNull(stub.server.file(photos.getLong(1)));
    }

    @Test
    public void everyPieceIsScannedBeforeAMultiPieceDelivery() throws Exception {
        OrderItemActivity screen = open(1004);
        // Order 1004 needs only one next step, to out_for_delivery, before it can be delivered;
        // its payment is 485.00 AED, and paying cash sets payment_status.
        next(screen, 1004, "out_for_delivery");
        SignatureFragment deliver = delivery(screen);
        Dialog payment = latest();
        assertEquals(screen.getString(R.string.payment_total, "485.00 AED"), text(payment.getWindow().getDecorView(), R.id.tvPaymentTotal));
        click(payment.findViewById(R.id.btnPayCash));
        settle();
        assertTrue(stub.server.order(1004).getBoolean("payment_status"));

        View form = deliver.getView();
        type(form, R.id.etName, "Omar Said");
        type(form, R.id.etPhone, "+971500000099");
        sign(form.findViewById(R.id.signature_pad));
        click(form.findViewById(R.id.btnSave));
        assertEquals(screen.getString(R.string.message_please_scan_barcode), ShadowToast.getTextOfLatestToast());

        // The multi-scan screen takes the pieces one code at a time: 100005 is refused as another
        // order's code, and the three pieces of 100004 give a count of 3 of 3.
        click(form.findViewById(R.id.multiScanButton));
        IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        ScanMultiItemOrderActivity scanner = Robolectric.buildActivity(ScanMultiItemOrderActivity.class, scan.intent).setup().get();
        settle();
        for (String code : new String[]{"100004-1", "100005", "100004-2", "100004-3"}) {
            type(scanner.getWindow().getDecorView(), R.id.etMultiScanCode, code);
            click(scanner.findViewById(R.id.btnMultiScanAdd));
            if (code.equals("100005")) {
                assertEquals(scanner.getString(R.string.multi_scan_not_this_order), ShadowToast.getTextOfLatestToast());
            }
        }
        assertEquals(scanner.getString(R.string.multi_scan_count, 3, 3), text(scanner, R.id.tvMultiScanCount));
        click(scanner.findViewById(R.id.btnMultiScanDone));
        // The scanner was built apart from the order screen, so its result is handed back by hand.
        shadowOf(screen).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.findViewById(R.id.ivScanBtnSuccess).getVisibility());
        // The name typed before scanning must survive the trip to the scanner.
        assertEquals("Omar Said", text(form, R.id.etName));

        click(form.findViewById(R.id.btnSave));
        await(() -> "completed".equals(status(1004)));
        assertEquals("Omar Said", stub.server.order(1004).getString("delivered_to"));
        assertEquals("+971500000099", stub.server.order(1004).getString("delivered_to_phone"));
    }

    @Test
    public void aCancelledCameraAttachesNoPhoto() throws Exception {
        // a marketplace that takes one picture at a time, from the system camera
        stub.reseed(seed -> seed.getJSONObject("m_settings").put("enable_multiple_images", false));
        stub.logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OrderItemActivity screen = open(1006);
        cancelCamera(screen, delivery(screen).getView(), R.id.btnPhoto);
        OrderItemActivity atSender = open(1003);
        View form = pickup(atSender).getView();
        // At pickup the payment dialog comes first and must be paid before the form's photo button
        // is used.
        click(latest().findViewById(R.id.btnPayCash));
        settle();
        cancelCamera(atSender, form, R.id.btnPhotoSender);
    }

    private void cancelCamera(OrderItemActivity screen, View form, int photoButton) {
        click(form.findViewById(photoButton));
        MaterialDialog source = (MaterialDialog) latest();
        // The second source starts ACTION_IMAGE_CAPTURE; a cancelled result must send no request
        // and leave the thumbnail invisible.
        choose(source, 1);
        source.getActionButton(DialogAction.POSITIVE).performClick();
        IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        int requests = stub.server.requests().size();
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals(requests, stub.server.requests().size());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.iBtnPhoto).getVisibility());
    }

    // ------------------------------------------------------------------ failure, location, errors

    @Test
    public void aFailureTakesAReasonOfItsStage() throws Exception {
        OrderItemActivity screen = open(1006);
        click(screen.findViewById(R.id.btnOrderFail));
        // The reason dialog appears after a server reply, so the test waits for a MaterialDialog
        // with items; for this order they are the delivery-stage reasons.
        await(() -> latest() instanceof MaterialDialog && ((MaterialDialog) latest()).getItems() != null);
        MaterialDialog reasons = (MaterialDialog) latest();
        assertEquals("[Recipient not available, Bad address, Future delivery, COD not ready]", reasons.getItems().toString());
        choose(reasons, 0);
        await(() -> "recipient_not_available".equals(status(1006)));
        settle();
        assertEquals("Recipient not available", text(screen, R.id.tvOrderStatus));

        OrderItemActivity atSender = open(1001);
        click(atSender.findViewById(R.id.btnOrderFail));
        // latest() != reasons keeps the earlier dialog from matching, so the wait ends only at the
        // new dialog, which lists the sender-stage reasons.
        await(() -> latest() != reasons && latest() instanceof MaterialDialog && ((MaterialDialog) latest()).getItems() != null);
        assertEquals("[Sender not available, Parcel not ready]", ((MaterialDialog) latest()).getItems().toString());
    }

    @Test
    public void theSenderAndTheRecipientAreAskedForTheirLocation() throws Exception {
        OrderItemActivity screen = open(1001);
        click(screen.findViewById(R.id.btnOrderSenderLocation));
        settle();
        click(screen.findViewById(R.id.btnOrderRecipientLocation));
        settle();
        assertEquals(screen.getString(R.string.order_location_requested), ShadowToast.getTextOfLatestToast());
        // Each button sends its own request, to the sender's and to the recipient's location path
        // of the order.
        assertTrue(stub.server.requests().stream().anyMatch(r -> r.optString("path").equals("/api/v1/driver/order/1001/sender/location")));
        assertTrue(stub.server.requests().stream().anyMatch(r -> r.optString("path").equals("/api/v1/driver/order/1001/recipient/location")));
    }

    @Test
    public void aServerRefusalShowsItsMessageAndALostSessionLogsOut() throws Exception {
        OrderItemActivity screen = open(1001);
        HistoryItem cancelled = new HistoryItem();
        cancelled.setOrderId(1001L);
        cancelled.setStatus(OrderStatus.CANCELLED);
        // The order is cancelled on the server behind the screen, so the next step is refused and
        // the toast shows the server's message.
        service.updateOrderStatus(cancelled);
        click(screen.findViewById(R.id.btnOrderNext));
        settle();
        assertEquals("Order 100001 is already cancelled", ShadowToast.getTextOfLatestToast());

        AccountManager accounts = AccountManager.get(screen);
        // A changed password and an expired token make the refresh end the session: the token is
        // cleared, the account removed and MainActivity started.
        accounts.setPassword(accounts.getAccountsByType("com.thabit.driver")[0], "changed-elsewhere");
        AppPreferences.setAuthToken("expired.token.x");
        click(screen.findViewById(R.id.btnOrderRefresh));
        settle();
        assertNull(AppPreferences.getAuthToken());
        assertEquals(0, accounts.getAccountsByType("com.thabit.driver").length);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
