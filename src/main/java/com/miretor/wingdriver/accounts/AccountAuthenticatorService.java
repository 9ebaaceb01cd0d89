/*
 * Bound by the system, it hands out the binder of an AccountAuthenticator made once per service
 * instance.
 */
package com.miretor.wingdriver.accounts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Makes the app's AccountAuthenticator known to the system's AccountManager.
 */
public class AccountAuthenticatorService extends Service {

    private AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onBind, so onBind finds this set.
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}
