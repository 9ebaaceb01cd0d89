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
}
