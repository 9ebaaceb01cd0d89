package com.miretor.wingdriver.utility;

import android.content.Context;

/**
 * A background task started from a screen, which it keeps as its context.
 */
public abstract class AsyncCallTask<T> extends CancellableTask<T> {

    protected final Context context;

    protected AsyncCallTask(Context context) {
        this.context = context;
    }

    /**
     * Runs on the calling thread just before the background work starts; a failure here is
     * reported to onException and the work does not start.
     */
    protected void onPreExecute() throws Exception {
    }

    @Override
    public CancellableTask<T> execute() {
        try {
            onPreExecute();
        } catch (Exception e) {
            onException(e);
            onFinally();
            return this;
        }
        return super.execute();
    }
}
