package com.miretor.wingdriver;

import com.google.firebase.messaging.FirebaseMessaging;
import com.miretor.wingdriver.utility.CancellableTask;

/**
 * Push messages: registers this device's push token with the server for the logged-in driver.
 */
public class MyGcmListenerService {

    public static void updateRegistration() {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> new CancellableTask<Void>() {
            @Override
            public Void call() throws Exception {
                App.getInstance().getComponent().userService().registerDeviceId(token);
                return null;
            }
        }.execute());
    }
}
