// The views of dialog_honeywell_barcode_scanner, looked up by id on the fragment's view (what the
// kotlin-android-extensions plugin gave; it does not exist for this Kotlin version).
package kotlinx.android.synthetic.main.dialog_honeywell_barcode_scanner

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.thabit.driver.R

val Fragment.tv_error: TextView get() = requireView().findViewById(R.id.tv_error)
