/*
 * Shows a dialog while HoneywellScannerManager reads barcodes and passes each read to the
 * listener. onViewCreated reads the continuous flag, wires the cancel button, observes the
 * manager's scan events for the view's lifetime and then starts the scanner. The fragment's
 * lifecycle drives the manager in turn: pause in onPause, resume in onResume, release in
 * onDestroy. In single mode the first successful read dismisses the dialog. In continuous mode it
 * stays open until cancelled.
 */
package com.miretor.wingdriver.ui.scanner

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.miretor.wingdriver.utility.scanner.HoneywellScannerManager
import com.google.android.material.button.MaterialButton
import com.honeywell.aidc.BarcodeReadEvent
import com.thabit.driver.R
import kotlinx.android.synthetic.main.dialog_honeywell_barcode_scanner.*
import timber.log.Timber

class HoneywellScannerDialog : AppCompatDialogFragment() {
    /**
     * When no listener is set, reads are still consumed and the dialog still dismisses, but nobody
     * is told.
     */
    private var listener: HoneywellScanListener? = null
    /**
     * This flag is set from the CONTINUOUS argument in onViewCreated and decides whether a read
     * dismisses the dialog.
     */
    private var isContinuous: Boolean = false
    private val testBarcodes = listOf(
        "9946645839940",
        "9925372765590"

    ).listIterator()

    // Emits the next test barcode when the volume-down key is released
    private val keyListener = object : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            if (event?.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                Timber.d("VOLUME_DOWN")
                if (testBarcodes.hasNext()) {
                    val testBarcode = testBarcodes.next()
                    Timber.d("BARCODE: $testBarcode")
                    listener?.onBarcode(testBarcode)
                    if (!isContinuous) {
                        dismiss()
                    }
                }
                return true
            }
            return false
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.dialog_honeywell_barcode_scanner, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Forces the dialog window to full width and content height; the window exists by the time
        // onActivityCreated runs.
        dialog?.window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onDestroy() {
        Timber.d("onDestroy")
        HoneywellScannerManager.release()
        super.onDestroy()
    }

    override fun onPause() {
        Timber.d("onPause")
        // The manager is paused before the fragment's own pause and resumed only after
        // super.onResume, so scanning runs only while the dialog is resumed.
        HoneywellScannerManager.pause()
        super.onPause()
    }

    override fun onResume() {
        Timber.d("onResume")
        super.onResume()
        HoneywellScannerManager.resume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The plain show methods pass no arguments, so they fall back to false here, which means
        // single-scan mode.
        isContinuous = arguments?.getBoolean("CONTINUOUS", false) ?: false
        if (isContinuous) {
            // In continuous mode a tap outside the dialog cannot close it; showContinuous also
            // makes it non-cancelable.
            dialog?.setCanceledOnTouchOutside(false)
        }

        val cancelButton = view.findViewById<MaterialButton>(R.id.btn_cancel)
        cancelButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })

        val scanEvents = HoneywellScannerManager.getScanEvents()
        // Observing with viewLifecycleOwner detaches the observer when the dialog's view is
        // destroyed, so no read reaches a dead view.
        scanEvents.observe(viewLifecycleOwner,
                object : Observer<HoneywellScannerManager.ScanEvent> {
                    override fun onChanged(t: HoneywellScannerManager.ScanEvent?) {
                        // A successful read clears any earlier error and forwards the raw
                        // Honeywell event. A Failure only shows its message and keeps the dialog
                        // open. Any other event type is ignored.
                        if (t is HoneywellScannerManager.ScanEvent.BarcodeRead) {
                            tv_error.text = null
                            listener?.onBarcodeEvent(t.event)
                            if (!isContinuous) {
                                dismiss()
                            }
                        } else if (t is HoneywellScannerManager.ScanEvent.Failure) {
                            tv_error.text = t.message
                        }
                    }
                })

        // Scanning starts only after the observer above is attached.
        HoneywellScannerManager.start()
    }

    fun setListener(listener: HoneywellScanListener) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface HoneywellScanListener {
        /**
         * The empty default body means implementers need only override onBarcodeEvent; plain
         * strings arrive here only from the key listener's test path.
         */
        fun onBarcode(barcode: String) {}
        fun onBarcodeEvent(barcodeReadEvent: BarcodeReadEvent)

    }

    companion object {
        private const val TAG = "HoneywellBarcodeScannerDialog"

        /**
         * Both show overloads give a cancelable dialog in single-scan mode, since they set no
         * arguments.
         */
        fun show(activity: AppCompatActivity): HoneywellScannerDialog {
            return HoneywellScannerDialog().apply {
                show(activity.supportFragmentManager, "HoneywellBarcodeScannerDialog")
            }
        }

        fun show(activity: FragmentActivity): HoneywellScannerDialog {
            return HoneywellScannerDialog().apply {
                show(activity.supportFragmentManager, "HoneywellBarcodeScannerDialog")
            }
        }

        /**
         * When isContinuous is false, the result behaves like show, because the false argument
         * matches the default.
         */
        fun showContinuous(
            activity: FragmentActivity,
            isContinuous: Boolean
        ): HoneywellScannerDialog {
            val dialog = HoneywellScannerDialog()
            if (isContinuous) {
                // Non-cancelable blocks the back key and outside taps, so the cancel button is
                // left as the way out.
                dialog.isCancelable = false
            }
            dialog.arguments = Bundle().apply {
                putBoolean("CONTINUOUS", isContinuous)
            }
            return dialog.apply {

                show(activity.supportFragmentManager, "HoneywellBarcodeScannerDialog")
            }
        }
    }
}
