package com.miretor.wingdriver.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.accounts.AccountUtils;
import com.miretor.wingdriver.accounts.LogoutTask;
import com.miretor.wingdriver.data.client.PublicService;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.ToastUtils;
import com.thabit.driver.R;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Base of the app's screens: gets the API services injected and, when AccountManager started the
 * screen to add an account, hands the result back to it on finish.
 */
public class BaseActivity2 extends AppCompatActivity {

    @Inject
    protected UserService apiClient;

    @Inject
    protected UserService profileApiClient;

    @Inject
    protected PublicService publicService;

    private AccountAuthenticatorResponse authenticatorResponse;
    private Bundle authenticatorResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyLanguage();
        ((App) getApplication()).getComponent().inject(this);
        authenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (authenticatorResponse != null) {
            authenticatorResponse.onRequestContinued();
        }
    }

    /**
     * Draws the screen in the driver's chosen language.
     */
    private void applyLanguage() {
        Locale locale = new Locale(AppPreferences.getLanguageKey());
        Locale.setDefault(locale);
        Configuration config = new Configuration(getResources().getConfiguration());
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * The result returned to AccountManager when this screen finishes.
     */
    public final void setAccountAuthenticatorResult(Bundle result) {
        authenticatorResult = result;
    }

    @Override
    public void finish() {
        if (authenticatorResponse != null) {
            if (authenticatorResult != null) {
                authenticatorResponse.onResult(authenticatorResult);
            } else {
                authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            authenticatorResponse = null;
        }
        super.finish();
    }

    /**
     * Tells the driver why a server request failed: a 401 logs out, a server error shows its
     * message, a connection failure the no-connection text, anything else a generic error.
     */
    public void showRequestError(Exception e) {
        if (e instanceof RequestException && ((RequestException) e).getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
            logout(this);
        } else if (e instanceof RequestException) {
            ToastUtils.showError(this, e.getMessage());
        } else {
            ToastUtils.showError(this, e instanceof IOException ? R.string.no_internet_con : R.string.error);
        }
    }

    /**
     * The action bar's up arrow closes the screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Shows or hides the busy indicator of the screen's action bar.
     */
    public void setFeatureEnabled(boolean enabled) {
        setSupportProgressBarIndeterminateVisibility(enabled);
    }

    /**
     * Shows or hides the action bar's own title (for screens that draw their title themselves).
     */
    public void setupToolbar(boolean showTitle) {
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(showTitle);
    }

    /**
     * The String extra of the intent that started this screen, or null.
     */
    public String getExtraString(String key) {
        return getIntent().getStringExtra(key);
    }

    /**
     * The Serializable extra of the intent that started this screen, or null.
     */
    public Serializable getSerializableParam(String key) {
        return getIntent().getSerializableExtra(key);
    }

    /**
     * The int extra of the intent that started this screen, 0 when absent.
     */
    public Integer getIntegerParam(String key) {
        return getIntent().getIntExtra(key, 0);
    }

    /**
     * Logs the driver out: tells the server, then forgets the token, the driver, the settings and
     * the Android account, and starts the app anew, which asks for a login.
     */
    public void logout(BaseActivity2 activity) {
        new LogoutTask(activity, apiClient) {
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                AppPreferences.setAuthToken(null);
                AppPreferences.saveDriver(null);
                AppPreferences.setSettings(null);
                AccountManager manager = AccountManager.get(activity);
                for (Account account : manager.getAccountsByType(AccountUtils.ACCOUNT_TYPE)) {
                    manager.removeAccountExplicitly(account);
                }
                Intent start = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                activity.startActivity(start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        }.executeWithProgress();
    }
}
