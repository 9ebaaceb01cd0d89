package com.miretor.wingdriver.utility;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs the work of a source in the background and delivers its results on the main thread.
 */
public final class ObservableUtils {

    private ObservableUtils() {
    }

    public static <T> Observable<T> applySchedulers(Observable<T> source) {
        return source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Single<T> applySchedulers(Single<T> source) {
        return source.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
