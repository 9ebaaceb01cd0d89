package com.miretor.wingdriver.ui.batch;

import static android.os.Looper.getMainLooper;
import static com.miretor.wingdriver.StubServerRule.await;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.material.navigation.NavigationView;
import com.miretor.wingdriver.App;
import com.miretor.wingdriver.db.model.AbstractOrderItem;
import com.miretor.wingdriver.ui.batch.v2.BatchOrderUpdateScanActivity;
import com.miretor.wingdriver.ui.main.MainActivity;
import com.miretor.wingdriver.ui.nav.MainNavFragment;
import com.miretor.wingdriver.ui.transfer.BarcodeReaderFragment;
import com.miretor.wingdriver.utility.AppPreferences;
import com.thabit.driver.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The driver's steps shared by the batch tests: drawer, camera, list rows, signature pad. */
final class BatchSteps {

    static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    /** Waits until no progress dialog of a running request shows. */
    static void settle() {
        await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()
                && d instanceof MaterialDialog && ((MaterialDialog) d).getProgressBar() != null));
    }

    /** Opens the main screen as a logged-in driver, taps the drawer item and returns what it starts. */
    static <T extends Activity> T fromDrawer(int item, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.nav_drawer) instanceof MainNavFragment);
        ((NavigationView) main.findViewById(R.id.mainNav)).getMenu().performIdentifierAction(item, 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        return next(main, screen);
    }

    /** Builds the screen that the caller started last, checking that it is the expected one. */
    static <T extends Activity> T next(Activity caller, Class<T> screen) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError(screen.getSimpleName() + " not started: " + intent);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The camera reader of the scan screen sees the barcode (then an empty picture); waits for the
     * screen's answer: a toast or a new count.
     */
    static void camera(BatchOrderUpdateScanActivity screen, String value) {
        BarcodeReaderFragment reader = (BarcodeReaderFragment) screen.getSupportFragmentManager().findFragmentById(R.id.barcode_fragment);
        Barcode barcode = new Barcode();
        barcode.rawValue = value;
        barcode.format = Barcode.CODE_128;
        SparseArray<Barcode> seen = new SparseArray<>();
        seen.put(0, barcode);
        ShadowToast.reset();
        CharSequence count = count(screen);
        reader.receiveDetections(new Detector.Detections<>(seen, new Frame.Metadata(), true));
        reader.receiveDetections(new Detector.Detections<>(new SparseArray<>(), new Frame.Metadata(), true));
        await(() -> ShadowToast.shownToastCount() > 0 || !count.equals(count(screen)));
        settle();
    }

    static String count(BatchOrderUpdateScanActivity screen) {
        return ((TextView) screen.findViewById(R.id.tvOrderCount)).getText().toString();
    }

    /** The row of the list as shown. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getChildAt(position);
    }

    /** Draws a stroke on the signature dialog's pad. */
    static void sign(DialogFragment dialog) {
        View pad = dialog.getDialog().findViewById(R.id.signature_pad);
        pad.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 400, 400);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 30, 0));
    }

    /** What the order screen does when the driver opens an order: it keeps a copy on the device. */
    static void openedBefore(long orderId) throws Exception {
        AbstractOrderItem.save(((App) RuntimeEnvironment.getApplication()).getComponent().userService().getOrder(orderId));
    }

    /** The session is lost: the token no longer works and the stored password was changed elsewhere. */
    static void loseSession() {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        accounts.setPassword(accounts.getAccountsByType("com.thabit.driver")[0], "changed-elsewhere");
        AppPreferences.setAuthToken("expired.token.x");
    }
}
