package com.miretor.wingdriver.utility;

import android.accounts.Account;
import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.accounts.RetryingAccountTask;

/**
 * A background request made for the driver's account (retried once after the token is renewed
 * when the server answers 401), showing a progress dialog while it runs when given a message.
 */
public abstract class AccountTask<T> extends RetryingAccountTask<T> {

    private int progressMessage;
    private MaterialDialog progress;

    protected AccountTask(Context context) {
        super(context);
    }

    protected abstract T runInBackground(Account account) throws Exception;

    @Override
    protected final T callWithAccount(Account account) throws Exception {
        return runInBackground(account);
    }

    public Context getContext() {
        return context;
    }

    public void setProgressMessage(int message) {
        progressMessage = message;
    }

    @Override
    public CancellableTask<T> execute() {
        if (progressMessage != 0) {
            progress = new MaterialDialog.Builder(context).content(progressMessage).progress(true, 0).cancelable(false).show();
        }
        return super.execute();
    }

    @Override
    protected void onFinally() throws RuntimeException {
        if (progress != null && progress.isShowing()) progress.dismiss();
    }
}
