/*
 * Builds the navigation drawer: it hides menu entries according to the stored settings and the
 * build, and labels the version by server mode. It also wires the logout button to the inherited
 * requestLogout. Taps on menu items come back to onNavigationItemSelected, which closes the drawer
 * and posts a MainNavSelectionTask on the menu view to do the navigation later. Other screens can
 * read the menu through getNavigationMenu.
 */
package com.miretor.wingdriver.ui.nav

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.miretor.wingdriver.ui.base.BaseActivity
import com.miretor.wingdriver.ui.base.BaseFragment
import com.miretor.wingdriver.ui.base.mvp.presenter.ScreenPresenter
import com.miretor.wingdriver.ui.main.MainScreenModel
import com.miretor.wingdriver.utility.AppPreferences
import com.google.android.material.navigation.NavigationView
import com.thabit.driver.R
import kotlinx.android.synthetic.main.main_nav_fragment_layout.*

class MainNavFragment :
BaseFragment<MainScreenModel, ScreenPresenter<MainScreenModel>>(),
    NavigationView.OnNavigationItemSelectedListener {


    override fun createPresenter(): ScreenPresenter<MainScreenModel> = ScreenPresenter()

    override fun getLayoutId(): Int {
        return R.layout.main_nav_fragment_layout
    }

    override fun initViews(view: View, savedInstanceState: Bundle?) {
        // Registering the fragment itself sends every menu tap to onNavigationItemSelected below.
        mainNav.setNavigationItemSelectedListener(this)

        // Each flag is non-null asserted, so a settings object missing any of these three values
        // throws when the drawer is built.
        mainNav.menu.findItem(R.id.menu_transfer_orders).isVisible =
            AppPreferences.getSettings().orderTransfer!!
        mainNav.menu.findItem(R.id.menu_routing).isVisible =
            AppPreferences.getSettings().driverRoutingMenuVisibility!!
        mainNav.menu.findItem(R.id.menu_new_orders).isVisible =
            AppPreferences.getSettings().newOrdersMenuVisibility!!
        // The login POS entry is hidden here whatever the settings say.
        mainNav.menu.findItem(R.id.menu_login_pos).isVisible = false

        logout.setOnClickListener {
            requestLogout()
        }

        // Compares this build's application id with the ids of other builds
        if ("com.alphaway.driver" == "com.betaway.driver" ||
            "com.alphaway.driver" == "com.gammaway.driver") {

            mainNav.menu.findItem(R.id.menu_about).isVisible = false
        }

        // Server modes 1, 2 and 3 pick the live, QA and staging labels around the same version text.
        // Any other value leaves the label empty.
        val versionName = when (AppPreferences.getServerMode()){
            1 -> {
                String.format(getString(R.string.live_app_version, "1.6.5"))
            }
            2 -> {
                String.format(getString(R.string.qa_app_version, "1.6.5"))
            }
            3 -> {
                String.format(getString(R.string.staging_app_version, "1.6.5"))
            }
            else -> { ""}
        }
        app_version_name.text = versionName
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // When the host is not a BaseActivity the tap is refused and nothing is navigated or
        // closed.
        val activity = activity as? BaseActivity ?: return false
        activity.closeDrawer()
        // The drawer still closes when the item is already checked, but returning false skips
        // navigating again to the current screen.
        if (item.isChecked) return false

        // The navigation runs 250 ms later on the view's handler, and returning true lets
        // NavigationView mark the item as selected.
        mainNav.postDelayed(MainNavSelectionTask(activity, item), 250)
        return true
    }

    fun getNavigationMenu(): Menu? {
        // The safe call yields null when the fragment has no view, for example before initViews or
        // after the view is destroyed.
        return mainNav?.menu
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
