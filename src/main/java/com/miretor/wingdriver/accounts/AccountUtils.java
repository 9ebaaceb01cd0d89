package com.miretor.wingdriver.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountsException;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.utility.AppPreferences;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * The driver's Android account (type "com.thabit.driver") and its token.
 */
public final class AccountUtils {

    public static final String ACCOUNT_TYPE = "com.thabit.driver";

    private AccountUtils() {
    }

    /**
     * The stored account, or null when the driver has not logged in.
     */
    public static Account getAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /**
     * The stored account; when there is none, AccountManager opens the login screen and this
     * waits for it. Not for the main thread.
     */
    public static Account getAccount(AccountManager manager, Activity activity) throws IOException, AccountsException {
        Account[] accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length > 0) return accounts[0];
        manager.addAccount(ACCOUNT_TYPE, ACCOUNT_TYPE, null, null, activity, null, null).getResult();
        accounts = manager.getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) throw new AccountsException("No account");
        return accounts[0];
    }

    /**
     * Whether the text is an email address.
     */
    public static boolean isValidEmail(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * Whether the server refused the request for want of a valid login.
     */
    public static boolean isUnauthorized(Exception e) {
        return e instanceof RequestException && ((RequestException) e).getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED;
    }

    /**
     * Drops the account's token and asks the authenticator for a new one, which logs in again with
     * the stored password. Not for the main thread.
     */
    public static boolean refreshAuthToken(Account account, Context context) {
        AccountManager manager = AccountManager.get(context);
        manager.invalidateAuthToken(ACCOUNT_TYPE, manager.peekAuthToken(account, ACCOUNT_TYPE));
        try {
            String token = manager.blockingGetAuthToken(account, ACCOUNT_TYPE, false);
            if (token == null) return false;
            AppPreferences.setAuthToken(token);
            return true;
        } catch (IOException | AccountsException e) {
            return false;
        }
    }
}
