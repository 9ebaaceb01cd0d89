/*
 * Keeps the last loaded result so a restarted loader hands it back at once; subclasses supply
 * loadData, which runs on the loader's background thread.
 */
package com.miretor.wingdriver.utility;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * A loader that loads its data once in the background and keeps it.
 */
public abstract class AsyncLoader<D> extends AsyncTaskLoader<D> {

    private D data;

    public AsyncLoader(Context context) {
        super(context);
    }

    public abstract D loadData();

    @Override
    public D loadInBackground() {
        return loadData();
    }

    @Override
    public void deliverResult(D result) {
        data = result;
        // The value is kept even when the loader is stopped.
        if (isStarted()) super.deliverResult(result);
    }

    @Override
    protected void onStartLoading() {
        // A null result counts as not loaded, so each start loads again.
        if (data != null) deliverResult(data);
        else forceLoad();
    }
}
