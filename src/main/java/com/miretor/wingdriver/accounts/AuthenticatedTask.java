/*
 * Base loader that looks up the app account before loading. loadData resolves the account through
 * AccountUtils and passes it to onAccountLoaded, or returns onAccountUnavailable when the lookup
 * throws IOException or AccountsException. Subclasses supply both results.
 */
package com.miretor.wingdriver.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountsException;
import android.app.Activity;
import android.content.Context;

import com.miretor.wingdriver.utility.AsyncLoader;

import java.io.IOException;

public abstract class AuthenticatedTask<D> extends AsyncLoader<D> {
    protected Context context;

    public AuthenticatedTask(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public final D loadData() {
        AccountManager accountManager = AccountManager.get(context);
        Account account;
        try {
            // The cast requires the context to be an Activity; any other context throws
            // ClassCastException here, which neither catch handles.
            account = AccountUtils.getAccount(accountManager, (Activity)context);
        } catch (IOException e) {
            return onAccountUnavailable();
        } catch (AccountsException e) {
            return onAccountUnavailable();
        }
        return onAccountLoaded(account);
    }

    protected abstract D onAccountUnavailable();

    public abstract D onAccountLoaded(Account account);
}
