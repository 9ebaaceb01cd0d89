/*
 * Subclasses implement call and override the callbacks. execute submits call to a shared thread
 * pool and posts the outcome to deliver through a main-looper handler. Each instance holds one
 * future, so a second execute replaces the one that cancel acts on.
 */
package com.miretor.wingdriver.utility;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs call() on a background thread, then onSuccess or onException, and last onFinally, on the
 * main thread. An exception thrown by onSuccess also goes to onException. After cancel the
 * result is dropped; onFinally still runs.
 */
public abstract class CancellableTask<T> implements Callable<T> {

    /**
     * Shared by all tasks; a cached pool starts threads as needed, so tasks don't queue behind
     * each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled;
    private Future<?> future;

    public CancellableTask<T> execute() {
        future = EXECUTOR.submit(() -> {
            T result = null;
            Exception failure = null;
            try {
                result = call();
            } catch (Exception e) {
                failure = e;
            }
            final T value = result;
            final Exception error = failure;
            MAIN.post(() -> deliver(value, error));
        });
        return this;
    }

    private void deliver(T value, Exception error) {
        try {
            // Checked on the main thread, so a cancel made after call finished still drops the
            // result.
            if (cancelled) return;
            if (error != null) {
                onException(error);
            } else {
                try {
                    onSuccess(value);
                } catch (Exception e) {
                    onException(e);
                }
            }
        } finally {
            onFinally();
        }
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        // False when execute never ran or the future already completed; the flag is set either
        // way.
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    protected void onSuccess(T result) throws Exception {
    }

    protected void onException(Exception e) throws RuntimeException {
    }

    protected void onFinally() throws RuntimeException {
    }
}
