/*
 * Callbacks a listener implements to learn of Bluetooth support, enabled state, and device
 * connection progress.
 */
package com.galvevik.mpossdk.bluetooth;

public interface BluetoothListener {

    public void onBluetoothNotSupported();

    public void onBluetoothDisabled();

    public void onBluetoothDeviceConnected(String name,String address);

    public void onBluetoothDeviceDisconnected();

    public void onConnectingBluetoothDevice();
}
