/*
 * Asks the user to pick between the barcode scanner and the camera. Each of the two buttons calls
 * the matching listener method and then dismisses the dialog, so one choice is reported per
 * showing. The listener is set after creation through setListener. If none is set, a tap only
 * closes the dialog. Both show overloads create a fresh dialog and show it under the same tag.
 */
package com.miretor.wingdriver.ui.scanner

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.button.MaterialButton
import com.thabit.driver.R

class ScannerChooserDialog : AppCompatDialogFragment() {

    /**
     * The listener stays null until setListener is called, and the safe calls below then skip the
     * callback.
     */
    private var listener: ScannerChooserListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return layoutInflater.inflate(R.layout.dialog_scanner_chooser, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Forces full width and content height on the dialog window once the activity exists.
        dialog?.window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialog?.window?.attributes?.height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<MaterialButton>(R.id.btn_barcode_scanner)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The listener is called before dismiss, so it receives the choice while the
                    // dialog is still attached.
                    listener?.onBarcodeScannerSelected()
                    dismiss()
                }
            })

        view.findViewById<MaterialButton>(R.id.btn_camera_scanner)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onCameraSelected()
                    dismiss()
                }
            })
    }

    fun setListener(listener: ScannerChooserListener) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface ScannerChooserListener {
        fun onBarcodeScannerSelected()
        fun onCameraSelected()

    }

    companion object {
        /**
         * The returned dialog is already showing, so setListener is called on it after the show
         * transaction has been queued.
         */
        fun show(activity: AppCompatActivity): ScannerChooserDialog {
            return ScannerChooserDialog().apply {
                show(activity.supportFragmentManager, "ScannerChooserDialog")
            }
        }

        fun show(activity: FragmentActivity): ScannerChooserDialog {
            return ScannerChooserDialog().apply {
                show(activity.supportFragmentManager, "ScannerChooserDialog")
            }
        }
    }
}
