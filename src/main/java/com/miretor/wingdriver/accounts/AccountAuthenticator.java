/*
 * Plugs the app into the Android account framework. Adding an account and updating credentials
 * both answer with an intent to LoginActivity. getAuthToken first tries the cached token, then a
 * fresh login with the stored password, and otherwise falls back to the login screen. The
 * UserService used for expiry checks and logins is injected from the application component in the
 * constructor, so it is set before any framework callback can run. Tokens are cached and labelled
 * under one fixed token type string, and that same string is written as the account type in a
 * successful result.
 */
package com.miretor.wingdriver.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.utility.AppPreferences;

import timber.log.Timber;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.inject.Inject;

import org.json.JSONException;

public class AccountAuthenticator extends AbstractAccountAuthenticator {

    private Context context;

    @Inject
    UserService userService;

    /**
     * The context must belong to an App, because its application context is cast to App to reach
     * the component that fills userService.
     */
    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;

        ((App) context.getApplicationContext()).getComponent().inject(this);
    }

    /**
     * Returns no result directly. The framework launches the KEY_INTENT intent, and LoginActivity
     * receives the response object to report back through, plus the requested token type under
     * "authtokenType".
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("authtokenType", authTokenType);

        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;

    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        Timber.d("Attempting to get authToken");
        AccountManager am = AccountManager.get(context);
        // Only the token cached under the fixed type string is consulted, whatever authTokenType
        // the caller passed.
        String authToken = am.peekAuthToken(account, "com.thabit.driver");

        if (!TextUtils.isEmpty(authToken)) {
            Date tokenExpireData = userService.getTokenExpirationDate(authToken);
            authToken = tokenExpireData == null ? null : authToken;

            // The cached token is only reused while it stays valid for at least another hour
            Calendar cal = new GregorianCalendar();
            cal.add(Calendar.HOUR_OF_DAY, 1);
            // The token survives only if it has an expiry date later than one hour from now. For
            // example, at 10:00 a token expiring at 10:45 is dropped, while one expiring at 11:30
            // is kept.
            authToken = (tokenExpireData != null && tokenExpireData.after(cal.getTime())) ? authToken : null;
        }

        if ((authToken == null)) {
            // With no stored password the token stays null, and the method falls through to the
            // login intent below.
            String password = am.getPassword(account);
            if (password != null) {
                try {
                    // A new token is also saved in AppPreferences. IO and JSON failures are both
                    // rethrown as NetworkErrorException, so the framework treats them as network
                    // errors.
                    authToken = userService.getAuthToken(account.name, password);
                    AppPreferences.setAuthToken(authToken);
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new NetworkErrorException(e);
                } catch (JSONException e) {
                    e.printStackTrace();
                    throw new NetworkErrorException(e);
                }
            }
        }

        Bundle result = new Bundle();
        // An empty string from the login counts as failure here, just as null does.
        if (!TextUtils.isEmpty(authToken)) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.thabit.driver");
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            // Caching the token lets the peek at the top of the next call reuse it without logging
            // in again.
            am.setAuthToken(account, "com.thabit.driver", authToken);
            return result;
        } else {
            // Without a token the caller gets an intent that opens LoginActivity with the account
            // name and the response, so the login screen can report the outcome back.
            Intent intent = new Intent(context, LoginActivity.class);
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, authTokenType);
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

            result.putParcelable(AccountManager.KEY_INTENT, intent);
            return result;
        }
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // Only the fixed type has a label, which is the type string itself; any other type gets
        // null.
        if ("com.thabit.driver".equals(authTokenType)) {
            return authTokenType;
        }
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    /**
     * Always answers that the account lacks the requested features, whatever they are.
     */
    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        final Bundle bundle = new Bundle();
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return bundle;
    }

    /**
     * Works like addAccount, but also prefills "username" with the account name when that name is
     * non-empty.
     */
    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("authtokenType", authTokenType);
        if (!TextUtils.isEmpty(account.name)) {
            intent.putExtra("username", account.name);
        }
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }
}
