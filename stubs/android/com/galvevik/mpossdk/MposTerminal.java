/*
 * Stand-in for the terminal link of the card terminal SDK (com.galvevik.mpossdk), which this build
 * can't have: the Bluetooth mPOS terminal and its SDK are not available. Connecting never finds a
 * terminal and a purchase is never approved; both report that no terminal is connected.
 */
package com.galvevik.mpossdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.galvevik.mpossdk.bluetooth.BluetoothListener;

public class MposTerminal {

    public static final String NO_TERMINAL = "No card terminal is connected";

    /**
     * The outcome of a card purchase on the terminal.
     */
    public interface PurchaseListener {

        void onPurchaseApproved(String receiptNumber, String terminalId);

        void onPurchaseFailed(String reason);
    }

    public MposTerminal(Context context) {
    }

    /**
     * Looks for the paired terminal and reports what it finds to the listener.
     */
    public void connect(BluetoothListener listener) {
        listener.onConnectingBluetoothDevice();
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            listener.onBluetoothNotSupported();
        } else {
            listener.onBluetoothDeviceDisconnected();
        }
    }

    /**
     * Charges the amount (in the currency's major unit, as text) on the connected terminal.
     */
    public void purchase(String amount, PurchaseListener listener) {
        listener.onPurchaseFailed(NO_TERMINAL);
    }

    public void disconnect() {
    }
}
