// The views of main_nav_fragment_layout, looked up by id on the fragment's view (what the
// kotlin-android-extensions plugin gave; it does not exist for this Kotlin version).
package kotlinx.android.synthetic.main.main_nav_fragment_layout

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import com.thabit.driver.R

val Fragment.mainNav: NavigationView get() = requireView().findViewById(R.id.mainNav)
val Fragment.logout: TextView get() = requireView().findViewById(R.id.logout)
val Fragment.app_version_name: TextView get() = requireView().findViewById(R.id.app_version_name)
