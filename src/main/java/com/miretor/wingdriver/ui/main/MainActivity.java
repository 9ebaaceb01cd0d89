/*
 * Routes the app's launch: onCreate either starts LoginActivity for a result or calls start
 * directly, and onActivityResult comes back to start after a successful login. start reads the
 * marketplace settings cached in AppPreferences and fetches and caches them from the API only when
 * none are stored. showMenu then puts the drawer and home fragments in place. A failed fetch shows
 * a toast and ends the activity.
 */
package com.miretor.wingdriver.ui.main;

import android.content.Intent;
import android.os.Bundle;

import com.miretor.wingdriver.accounts.AccountUtils;
import com.miretor.wingdriver.accounts.LoginActivity;
import com.miretor.wingdriver.data.MarketplaceSettings;
import com.miretor.wingdriver.ui.base.BaseActivity;
import com.miretor.wingdriver.ui.job.MyJobListFragment;
import com.miretor.wingdriver.ui.nav.MainNavFragment;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.AsyncCallTask;
import com.miretor.wingdriver.utility.ToastUtils;
import com.thabit.driver.R;

/**
 * The app's start and main screen. Without a stored driver account it opens the login first;
 * once logged in it loads the marketplace settings (once per login) and shows the drawer and the
 * home.
 */
public class MainActivity extends BaseActivity {

    /**
     * Request code that ties the login's result back to this activity in onActivityResult.
     */
    private static final int REQUEST_LOGIN = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // With an account, start runs only on first creation, because after a recreation the
        // fragment manager restores the fragments that showMenu added.
        if (AccountUtils.getAccount(this) == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
        } else if (savedInstanceState == null) {
            start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            // Returning without RESULT_OK, or with RESULT_OK but still no stored account, closes
            // the screen instead of showing it logged out.
            if (resultCode == RESULT_OK && AccountUtils.getAccount(this) != null) {
                start();
            } else {
                finish();
            }
        }
    }

    private void start() {
        // Cached settings skip the network call, so the API is asked only while none are stored.
        if (AppPreferences.getSettings() != null) {
            showMenu();
            return;
        }
        new AsyncCallTask<MarketplaceSettings>(this) {
            @Override
            public MarketplaceSettings call() throws Exception {
                return apiClient.getMarketplaceSettings();
            }

            @Override
            protected void onSuccess(MarketplaceSettings settings) {
                AppPreferences.setSettings(settings);
                showMenu();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Without settings the main screen is never shown, so the activity closes after
                // the message.
                ToastUtils.showMessage(MainActivity.this, R.string.no_internet_con);
                finish();
            }
        }.execute();
    }

    /**
     * The drawer's menu and, as the content, the home with the driver's jobs and orders.
     */
    private void showMenu() {
        // replace rather than add, so each container holds a single fragment even if start runs
        // again.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.nav_drawer, new MainNavFragment())
                .replace(R.id.content_frame, new MyJobListFragment())
                .commit();
    }
}
