/*
 * Stand-in for the terminal link of the card terminal SDK (com.galvevik.mpossdk), which this build
 * can't have. It stands for a Bluetooth mPOS terminal that is paired with the phone and switched
 * on: connecting finds it wherever the phone's Bluetooth is on, and it approves each purchase made
 * on it, with a receipt number that it counts itself and its own terminal id.
 */
package com.galvevik.mpossdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.galvevik.mpossdk.bluetooth.BluetoothListener;

import java.util.Locale;

public class MposTerminal {

    private static final String NAME = "mPOS terminal";
    private static final String ADDRESS = "02:00:00:00:00:01";
    private static final String TERMINAL_ID = "T0000001";

    /** The terminal's own count of approved purchases, which numbers its receipts. */
    private static int receipts;

    private boolean connected;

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
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            listener.onBluetoothNotSupported();
        } else if (!adapter.isEnabled()) {
            listener.onBluetoothDisabled();
        } else {
            connected = true;
            listener.onBluetoothDeviceConnected(NAME, ADDRESS);
        }
    }

    /**
     * Charges the amount (in the currency's major unit, as text) on the connected terminal.
     */
    public void purchase(String amount, PurchaseListener listener) {
        if (!connected) {
            listener.onPurchaseFailed("No card terminal is connected");
            return;
        }
        listener.onPurchaseApproved(String.format(Locale.US, "%06d", ++receipts), TERMINAL_ID);
    }

    public void disconnect() {
        connected = false;
    }
}
