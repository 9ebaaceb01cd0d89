/*
 * Checks which scanner the multi-item order scan screen uses after the device manufacturer is
 * faked through ShadowBuild, and that the choice carries over between screens. Choosing the
 * barcode scanner in the chooser dialog stores "Barcode scanner" and opens the hardware scanner
 * dialog instead of starting a camera activity. The settings screen then switches the stored
 * choice to camera, and the same scan button starts BatchScannerActivity. Fragments are looked up
 * by tag only after the main looper is idled, because fragment transactions commit when the looper
 * runs.
 */
package com.miretor.wingdriver.ui.scanner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.widget.*;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.miretor.wingdriver.StubServerRule;
import com.miretor.wingdriver.ui.*;
import com.miretor.wingdriver.ui.batch.BatchScannerActivity;
import com.miretor.wingdriver.ui.order.ScanMultiItemOrderActivity;
import com.miretor.wingdriver.utility.AppPreferences;
import com.thabit.driver.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/**
 * Choosing the scanner on a Honeywell device.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerJobTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private static DialogFragment dialog(FragmentActivity screen, String tag) {
        shadowOf(getMainLooper()).idle();
        // Returns null when no fragment with this tag is attached, which is how the cancelled
        // dialog is shown to be gone.
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String camera(FragmentActivity screen) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        // Returns null when nothing was started, and each call consumes the intent it returns, so
        // only launches since the previous call are seen.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void chosenScannerIsUsedAndTheCameraOtherwise() throws Exception {
        stub.logIn();
        // The manufacturer is faked before any screen is built, so every screen in this test sees
        // the same value.
        ShadowBuild.setManufacturer("Honeywell");
        FragmentActivity scan = Robolectric.buildActivity(ScanMultiItemOrderActivity.class,
                new Intent().putExtra("order_id", 1004L)).setup().get();
        scan.findViewById(R.id.btnMultiScanCamera).performClick();
        dialog(scan, "ScannerChooserDialog").getDialog().findViewById(R.id.btn_barcode_scanner).performClick();
        assertEquals("Barcode scanner", AppPreferences.getScannerType());

        DialogFragment honeywell = dialog(scan, "HoneywellBarcodeScannerDialog");
        // An empty error text together with no started camera activity shows the hardware scanner
        // dialog opened normally.
        assertEquals("", ((TextView) honeywell.getDialog().findViewById(R.id.tv_error)).getText().toString());
        assertNull(camera(scan));
        honeywell.getDialog().findViewById(R.id.btn_cancel).performClick();
        assertNull(dialog(scan, "HoneywellBarcodeScannerDialog"));

        // the settings switch to the camera
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.row_scanner).performClick();
        dialog(settings, "ScannerChooserDialog").getDialog().findViewById(R.id.btn_camera_scanner).performClick();
        assertEquals("Camera", ((TextView) settings.findViewById(R.id.tv_scanner_type)).getText().toString());
        scan.findViewById(R.id.btnMultiScanCamera).performClick();
        // The same scan screen now starts the camera activity, so the button reads the stored
        // choice on each click.
        assertEquals(BatchScannerActivity.class.getName(), camera(scan));
    }
}
