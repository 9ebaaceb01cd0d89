/*
 * Runs callWithAccount with the app account inside an AsyncCallTask. It retries exactly once when
 * the first attempt throws an IOException that AccountUtils reports as unauthorized and the token
 * refresh succeeds. Subclasses override callWithAccount; the default returns null.
 */
package com.miretor.wingdriver.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import com.miretor.wingdriver.utility.AsyncCallTask;

import java.io.IOException;

public class RetryingAccountTask<ResultT> extends AsyncCallTask<ResultT> {

    protected RetryingAccountTask(Context context) {
        super(context);
    }

    @Override
    public final ResultT call() throws Exception {
        AccountManager accountManager = AccountManager.get(context);
        // The account lookup sits outside the try, so its failures propagate without a retry. The
        // cast also requires the context to be an Activity.
        Account account = AccountUtils.getAccount(accountManager, (Activity)context);
        try {
            return callWithAccount(account);
        } catch (IOException e) {
            // Retry once if the failure was an authorization problem that could be resolved
            if (AccountUtils.isUnauthorized(e) && AccountUtils.refreshAuthToken(account, context)) {
                // A second failure, even another unauthorized one, propagates, because the retry
                // happens only once.
                return callWithAccount(account);
            } else {
                throw e;
            }
        }
    }

    protected ResultT callWithAccount(Account account) throws Exception {
        return null;
    }
}
