/*
 * Maps a drawer menu item id to the screen or action it opens and runs it against the given
 * BaseActivity. MainNavFragment posts it with a delay, so the activity may have started finishing
 * in the meantime. Most items go through open methods on the activity. The rest launch activities
 * or intents directly.
 */
package com.miretor.wingdriver.ui.nav

import android.view.MenuItem
import com.miretor.wingdriver.ui.SimpleFragmentActivity
import com.miretor.wingdriver.ui.base.BaseActivity
import com.miretor.wingdriver.ui.batch.v2.BatchOperationActivity
import com.miretor.wingdriver.ui.batch.v2.BatchOrderUpdateActivity
import com.miretor.wingdriver.ui.delivery.dto.ViewContentType
import com.miretor.wingdriver.ui.job.JobListActivity
import com.miretor.wingdriver.ui.track_orders.TrackOrdersActivity
import com.miretor.wingdriver.utility.AppIntents
import com.thabit.driver.R

/**
 * [Runnable] used to navigate to selected [item] after closing drawer
 */
internal class MainNavSelectionTask(
    private val activity: BaseActivity,
    private val item: MenuItem) : Runnable {

    override fun run() {
        // The check guards the delayed run, because the user may have left the activity during the
        // delay.
        if (activity.isFinishing) return
        // Ids with no branch here fall through silently, so a new menu item does nothing until a
        // branch is added.
        when (item.itemId) {
            R.id.menu_call -> activity.openCall()
            R.id.menu_orders -> activity.openOrders()
            R.id.menu_completed -> activity.openCompletedOrders()
            R.id.menu_language -> activity.openLanguage()
            R.id.menu_check_in -> activity.openCheckIn()
            R.id.menu_new_orders -> activity.openNewOrders()
            R.id.menu_order_return -> activity.openOrderReturn()
            R.id.menu_settings -> activity.openSettings()
            R.id.menu_profile -> activity.openProfile()
            R.id.menu_feedback -> activity.openFeedback()
            R.id.menu_share -> AppIntents.shareApp(activity)
            R.id.menu_batch_operation -> BatchOperationActivity.launch(activity)
            R.id.menu_batch_update -> BatchOrderUpdateActivity.startNormal(activity)
            R.id.menu_transfer_orders -> activity.openTransferOrders()
            R.id.menu_about -> SimpleFragmentActivity.start(activity, ViewContentType.ABOUT)
            R.id.menu_routing -> TrackOrdersActivity.launch(activity)
            R.id.menu_jobs -> JobListActivity.start(activity)
            R.id.menu_login_pos -> activity.openLoginPos()
            R.id.menu_legacy -> AppIntents.openLegacyApp(activity)
        }
    }

}
