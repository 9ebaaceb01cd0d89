package com.miretor.wingdriver.utility.scanner

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.zxing.integration.android.IntentIntegrator
import com.honeywell.aidc.BarcodeReadEvent
import com.miretor.wingdriver.ui.batch.BatchScannerActivity
import com.miretor.wingdriver.ui.scanner.HoneywellScannerDialog
import com.miretor.wingdriver.ui.scanner.ScannerChooserDialog
import com.miretor.wingdriver.utility.AppPreferences

/**
 * Starts a barcode scan with the scanner the driver uses. On a Honeywell device that is the
 * built-in scanner or the camera, as chosen once in ScannerChooserDialog (or in the settings);
 * elsewhere the camera. A read of the built-in scanner comes back through the callback; a camera
 * scan (BatchScannerActivity) comes back to onActivityResult of the caller with request code 1,
 * to be read with BatchScannerActivity.parseScanResult.
 */
object ScanLauncher {

    private const val SCANNER_TYPE_BARCODE = "Barcode scanner"
    private const val SCANNER_TYPE_CAMERA = "Camera"
    private const val SCANNER_TYPE_NOT_SELECTED = "not_selected_yet"

    /** The request code of a camera scan. */
    private const val REQUEST_SCAN = 1

    /**
     * For an activity that scans one barcode after the other: the built-in scanner stays open and
     * hands each read to onScanned.
     */
    @JvmStatic
    fun launch(activity: FragmentActivity, onScanned: (String) -> Unit) {
        withScanner(activity, {
            HoneywellScannerDialog.showContinuous(activity, true).setListener(object : HoneywellScannerDialog.HoneywellScanListener {
                override fun onBarcode(barcode: String) {
                    onScanned(barcode)
                }

                override fun onBarcodeEvent(barcodeReadEvent: BarcodeReadEvent) {
                    onScanned(barcodeReadEvent.barcodeData)
                }
            })
        }, {
            activity.startActivityForResult(cameraIntent(activity), REQUEST_SCAN)
        })
    }

    /**
     * For a fragment that scans one barcode: the built-in scanner closes after the read it hands
     * to onRead; a camera scan comes back to the fragment's onActivityResult.
     */
    @JvmStatic
    fun startScan(activity: FragmentActivity, fragment: Fragment, onRead: (BarcodeReadEvent) -> Unit) {
        withScanner(activity, {
            HoneywellScannerDialog.show(activity).setListener(object : HoneywellScannerDialog.HoneywellScanListener {
                override fun onBarcodeEvent(barcodeReadEvent: BarcodeReadEvent) {
                    onRead(barcodeReadEvent)
                }
            })
        }, {
            fragment.startActivityForResult(cameraIntent(activity), REQUEST_SCAN)
        })
    }

    private fun cameraIntent(activity: FragmentActivity) =
        IntentIntegrator(activity).setCaptureActivity(BatchScannerActivity::class.java).createScanIntent()

    private fun withScanner(activity: FragmentActivity, builtIn: () -> Unit, camera: () -> Unit) {
        if (!HoneywellScannerManager.isAvailable()) {
            camera()
            return
        }
        when (AppPreferences.getScannerType()) {
            SCANNER_TYPE_BARCODE -> builtIn()
            SCANNER_TYPE_NOT_SELECTED -> ScannerChooserDialog.show(activity).setListener(object : ScannerChooserDialog.ScannerChooserListener {
                override fun onBarcodeScannerSelected() {
                    AppPreferences.setScannerType(SCANNER_TYPE_BARCODE)
                    builtIn()
                }

                override fun onCameraSelected() {
                    AppPreferences.setScannerType(SCANNER_TYPE_CAMERA)
                    camera()
                }
            })
            else -> camera()
        }
    }
}
