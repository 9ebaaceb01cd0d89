package com.google.firebase.crashlytics;

import timber.log.Timber;

/**
 * Stand-in for Firebase Crashlytics, which needs Google's servers and can't run here: a recorded
 * exception goes to the app's log.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Timber.e(throwable, "Recorded exception");
    }
}
