/*
 * Drives one card payment from connection to server record. onViewCreated reads the arguments and
 * connects the terminal, the BluetoothListener callbacks move the status line, and a connected
 * device gets a purchase for the total. An approval is stored in POSTransactionsManager before
 * report sends it to the server through UserService. Only a true answer removes the stored entry,
 * notifies the target fragment and closes. showStatus shows a spinner while a step runs and the
 * Retry button otherwise, and retry reports a stored payment instead of charging again.
 */
package com.miretor.wingdriver.ui.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.galvevik.mpossdk.MposTerminal;
import com.galvevik.mpossdk.bluetooth.BluetoothListener;
import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.db.model.OrderItem;
import com.miretor.wingdriver.db.model.ReceiveChargeItem;
import com.miretor.wingdriver.ui.posterminal.POSTransactionsManager;
import com.miretor.wingdriver.utility.AsyncCallTask;
import com.thabit.driver.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Takes an order's charges by card on the mPOS card terminal. Arguments: "order" (OrderItem),
 * "charge" (the ReceiveChargeItems to pay) and "totalAmount". An approved payment is kept in
 * POSTransactionsManager until the server has it, then the target fragment (an
 * OrderDialogListener) is told to close its accept-payment dialog.
 */
public class PaymentVerificationDialog extends DialogFragment implements BluetoothListener, MposTerminal.PurchaseListener {

    private OrderItem order;
    private ArrayList<ReceiveChargeItem> charges;
    /**
     * Bundle.getDouble gives 0 when "totalAmount" is missing.
     */
    private double totalAmount;
    /**
     * Created with each view and disconnected in onDestroyView.
     */
    private MposTerminal terminal;

    private TextView tvStatus;
    private ProgressBar progressBar;
    private Button btnRetry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_payment_verification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        order = args.getParcelable("order");
        charges = args.getParcelableArrayList("charge");
        totalAmount = args.getDouble("totalAmount");

        TextView tvAmount = view.findViewById(R.id.tvTerminalAmount);
        tvAmount.setText(formatAmount());
        tvStatus = view.findViewById(R.id.tvTerminalStatus);
        progressBar = view.findViewById(R.id.pbTerminal);
        btnRetry = view.findViewById(R.id.btnTerminalRetry);
        btnRetry.setOnClickListener(v -> retry());
        // Closing does not wait for the terminal or the server; an approved payment already saved
        // stays in POSTransactionsManager.
        view.findViewById(R.id.btnTerminalClose).setOnClickListener(v -> dismissAllowingStateLoss());

        terminal = new MposTerminal(requireContext());
        // Connecting starts as soon as the view exists, without any user action.
        connect();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog spans the full screen width, and its height follows the layout.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private String formatAmount() {
        String currency = order != null && order.getCurrency() != null ? order.getCurrency().getCode() : null;
        // 7.5 with currency code ABC shows "7.50 ABC"; without a code it shows only "7.50".
        return String.format(Locale.US, "%.2f", totalAmount) + (currency == null ? "" : " " + currency);
    }

    /**
     * A payment the terminal approved but the server has not got yet is sent again; the card is
     * never charged twice.
     */
    private void retry() {
        // The stored transaction is looked up by this order's id, so only a payment for this order
        // is sent again.
        POSTransactionsManager.POSTransactionItem pending = POSTransactionsManager.Companion.getTransaction(order.getId());
        if (pending != null) {
            report(pending.getReceiptNumber(), pending.getTerminalNumber());
        } else {
            connect();
        }
    }

    private void connect() {
        showStatus(getString(R.string.terminal_connecting), true);
        terminal.connect(this);
    }

    private void showStatus(String status, boolean working) {
        tvStatus.setText(status);
        progressBar.setVisibility(working ? View.VISIBLE : View.GONE);
        // Retry is offered only when a step has stopped, never next to the spinner.
        btnRetry.setVisibility(working ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBluetoothNotSupported() {
        // Each Bluetooth problem ends in a stopped state, so Retry can connect again.
        showStatus(getString(R.string.terminal_no_bluetooth), false);
    }

    @Override
    public void onBluetoothDisabled() {
        showStatus(getString(R.string.terminal_bluetooth_off), false);
    }

    @Override
    public void onBluetoothDeviceConnected(String name, String address) {
        showStatus(getString(R.string.terminal_paying, name), true);
        // The terminal gets the amount as a string with two decimals and a dot, so 7.5 becomes
        // "7.50".
        terminal.purchase(String.format(Locale.US, "%.2f", totalAmount), this);
    }

    @Override
    public void onBluetoothDeviceDisconnected() {
        showStatus(getString(R.string.terminal_not_connected), false);
    }

    @Override
    public void onConnectingBluetoothDevice() {
        showStatus(getString(R.string.terminal_connecting), true);
    }

    @Override
    public void onPurchaseFailed(String reason) {
        // The terminal's own reason text is shown as it is.
        showStatus(reason, false);
    }

    /**
     * The card was charged: the payment is kept on the device first, so that it is not lost if
     * the server can't be told now (the signature screen sends it again).
     */
    @Override
    public void onPurchaseApproved(String receiptNumber, String terminalId) {
        // Saved before any network call, under the order's id, with the charges, the receipt
        // number and the terminal id.
        POSTransactionsManager.Companion.saveTransaction(
                new POSTransactionsManager.POSTransactionItem(order.getId(), charges, receiptNumber, terminalId));
        report(receiptNumber, terminalId);
    }

    private void report(String receiptNumber, String terminalId) {
        showStatus(getString(R.string.terminal_saving), true);
        UserService userService = ((App) requireContext().getApplicationContext()).getComponent().userService();
        // The server call runs in AsyncCallTask, and its result comes back in onSuccess or
        // onException.
        new AsyncCallTask<Boolean>(getContext()) {
            @Override
            public Boolean call() throws Exception {
                return userService.updateOrderPaymentMPOS(order, charges, receiptNumber, terminalId);
            }

            @Override
            protected void onSuccess(Boolean saved) throws Exception {
                // A false answer keeps the stored payment, so Retry reports it again.
                if (Boolean.TRUE.equals(saved)) {
                    POSTransactionsManager.Companion.removeTransaction(order.getId());
                    // The target fragment is told only when it implements OrderDialogListener;
                    // otherwise this dialog just closes.
                    if (getTargetFragment() instanceof OrderDialogListener) {
                        ((OrderDialogListener) getTargetFragment()).dismissAcceptPayment();
                    }
                    dismissAllowingStateLoss();
                } else {
                    showStatus(getString(R.string.terminal_save_failed), false);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Skipped when the dialog is no longer attached to its host.
                if (isAdded()) showStatus(getString(R.string.terminal_save_failed), false);
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        // The terminal link ends whenever the dialog's view goes away, closing included.
        if (terminal != null) terminal.disconnect();
        super.onDestroyView();
    }
}
