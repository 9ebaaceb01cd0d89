package com.miretor.wingdriver.ui.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.data.ContactWing;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.ProfileActivity;
import com.miretor.wingdriver.ui.SettingsActivity;
import com.miretor.wingdriver.ui.job.MyJobListFragment;
import com.miretor.wingdriver.ui.job.OrderListFragment;
import com.miretor.wingdriver.ui.roster.RosterFragment;
import com.miretor.wingdriver.ui.transfer.TransferOrdersActivity;
import com.miretor.wingdriver.ui.user.WingPhoneNumberTask;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.ToastUtils;
import com.thabit.driver.R;

import java.util.Arrays;

/**
 * A screen with the navigation drawer: its layout holds a DrawerLayout (drawer_layout), opened
 * from the action bar's home button.
 */
public abstract class BaseActivity extends BaseActivity2 {

    private DrawerLayout drawer;
    private ActionBarDrawerToggle drawerToggle;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        drawer = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawer, R.string.open_menu, R.string.close_menu);
        drawer.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) drawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) || super.onOptionsItemSelected(item);
    }

    public void closeDrawer() {
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Puts a screen of the main screen's parts in the content area, under the given title.
     */
    private void showContent(Fragment fragment, int title) {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        setTitle(title);
    }

    /**
     * Dials the company's phone number, as the server gives it.
     */
    public void openCall() {
        new WingPhoneNumberTask(this) {
            @Override
            protected void onSuccess(ContactWing contact) {
                if (contact == null || TextUtils.isEmpty(contact.getPhoneNumber())) {
                    ToastUtils.showMessage(BaseActivity.this, R.string.phone_not_available);
                    return;
                }
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact.getPhoneNumber())));
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                showRequestError(e);
            }
        }.executeWithProgress();
    }

    public void openOrders() {
        showContent(new MyJobListFragment(), R.string.menu_orders);
    }

    public void openCompletedOrders() {
        showContent(OrderListFragment.completedOrders(), R.string.menu_completed);
    }

    public void openNewOrders() {
        showContent(OrderListFragment.newOrders(), R.string.menu_new_orders);
    }

    public void openOrderReturn() {
        showContent(OrderListFragment.returnedOrders(), R.string.menu_order_return);
    }

    public void openCheckIn() {
        showContent(RosterFragment.newInstance(), R.string.menu_check_in);
    }

    /**
     * Lets the driver choose the app's language; the screen is drawn again in it.
     */
    public void openLanguage() {
        String[] keys = {"en", "ar"};
        new MaterialDialog.Builder(this)
                .title(R.string.choose_language)
                .items(R.array.languages)
                .itemsCallbackSingleChoice(Arrays.asList(keys).indexOf(AppPreferences.getLanguageKey()), (dialog, view, which, text) -> {
                    AppPreferences.setLanguageKey(keys[which]);
                    recreate();
                    return true;
                })
                .positiveText(R.string.choose)
                .show();
    }

    public void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public void openProfile() {
        startActivity(new Intent(this, ProfileActivity.class));
    }

    /**
     * Writes an email to the company's address, as the server gives it.
     */
    public void openFeedback() {
        new WingPhoneNumberTask(this) {
            @Override
            protected void onSuccess(ContactWing contact) {
                Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (contact == null ? "" : contact.getEmail())))
                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
                startActivity(Intent.createChooser(mail, getString(R.string.menu_feedback)));
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                showRequestError(e);
            }
        }.executeWithProgress();
    }

    public void openTransferOrders() {
        startActivity(new Intent(this, TransferOrdersActivity.class));
    }

    /**
     * Card terminal login: no terminal can be connected on this build.
     */
    public void openLoginPos() {
        ToastUtils.showMessage(this, R.string.pos_not_available);
    }
}
