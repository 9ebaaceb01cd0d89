package com.miretor.wingdriver.data;

/**
 * EventBus event: the device went online or offline.
 */
public class NetworkStateChanged {

    private final boolean internetConnected;

    public NetworkStateChanged(boolean internetConnected) {
        this.internetConnected = internetConnected;
    }

    public boolean isInternetConnected() {
        return internetConnected;
    }
}
