/*
 * Shows a non-cancelable, indeterminate MaterialDialog with the set message when execute is
 * called, then lets the inherited execute run the work; onFinally dismisses the dialog if it is
 * still showing. setProgressMessage must come before execute, because the dialog reads the message
 * at that point.
 */
package com.miretor.wingdriver.utility;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * A background task that shows a progress dialog with its message until it ends.
 */
public abstract class ProgressTask<T> extends AsyncCallTask<T> {

    private int progressMessage;
    private MaterialDialog progress;

    protected ProgressTask(Context context) {
        super(context);
    }

    public void setProgressMessage(int message) {
        progressMessage = message;
    }

    @Override
    public CancellableTask<T> execute() {
        progress = new MaterialDialog.Builder(context)
                .content(progressMessage)
                .progress(true, 0)
                .cancelable(false)
                .show();
        return super.execute();
    }

    /**
     * Empty so subclasses need not override it.
     */
    @Override
    protected void onSuccess(T result) {
    }

    @Override
    protected void onFinally() throws RuntimeException {
        if (progress != null && progress.isShowing()) progress.dismiss();
    }
}
