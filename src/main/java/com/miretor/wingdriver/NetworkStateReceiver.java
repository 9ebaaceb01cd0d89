package com.miretor.wingdriver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.miretor.wingdriver.data.NetworkStateChanged;
import com.miretor.wingdriver.utility.PermissionUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the system's connectivity changes and posts whether the device is online as a
 * NetworkStateChanged event.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new NetworkStateChanged(PermissionUtils.isNetworkAvailable()));
    }
}
