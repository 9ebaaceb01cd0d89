package com.miretor.wingdriver.ui;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.accounts.AccountUtils;
import com.miretor.wingdriver.accounts.LogoutTask;
import com.miretor.wingdriver.data.client.PublicService;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.utility.AppPreferences;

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
    protected PublicService userService;

    private AccountAuthenticatorResponse authenticatorResponse;
    private Bundle authenticatorResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getApplication()).getComponent().inject(this);
        authenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (authenticatorResponse != null) {
            authenticatorResponse.onRequestContinued();
        }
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
