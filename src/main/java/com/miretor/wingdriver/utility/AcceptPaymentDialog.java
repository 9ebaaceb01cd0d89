package com.miretor.wingdriver.utility;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.miretor.wingdriver.data.ChargeType;
import com.miretor.wingdriver.db.model.OrderItem;
import com.miretor.wingdriver.db.model.ReceiveChargeItem;
import com.thabit.driver.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Shows the charges to collect for an order and lets the driver say how they were paid: in cash,
 * by card with a receipt as proof, or on the card terminal. The driver can't leave it except by
 * closing it; the screen that opened it closes it once the payment is stored.
 */
public class AcceptPaymentDialog extends AppCompatDialog {

    /**
     * The driver's choice in the dialog.
     */
    public interface AcceptPaymentListener {

        void onPosPayment(double totalAmount);

        void onCashPayment();

        void onCardPayment(double totalAmount);

        void onClose();
    }

    private final OrderItem order;
    private final ArrayList<ReceiveChargeItem> charges;
    private final boolean sender;
    private final AcceptPaymentListener listener;

    /**
     * @param sender true when the sender pays (at pickup), false for the recipient (at delivery)
     */
    public AcceptPaymentDialog(Context context, OrderItem order, ArrayList<ReceiveChargeItem> charges, boolean sender, AcceptPaymentListener listener) {
        super(context);
        this.order = order;
        this.charges = charges;
        this.sender = sender;
        this.listener = listener;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_accept_payment);
        String currency = order.getCurrency() != null && order.getCurrency().getCode() != null ? " " + order.getCurrency().getCode() : "";

        TextView title = findViewById(R.id.tvPaymentTitle);
        title.setText(sender ? R.string.payment_collect_from_sender : R.string.payment_collect_from_recipient);

        LinearLayout chargeList = findViewById(R.id.llPaymentCharges);
        BigDecimal total = BigDecimal.ZERO;
        for (ReceiveChargeItem charge : charges) {
            BigDecimal amount = charge.getCharge() == null ? BigDecimal.ZERO : charge.getCharge();
            total = total.add(amount);
            TextView row = new TextView(getContext());
            row.setText(getContext().getString(chargeName(charge.getChargeType())) + ": " + format(amount) + currency);
            chargeList.addView(row);
        }
        final double totalAmount = total.doubleValue();
        TextView totalView = findViewById(R.id.tvPaymentTotal);
        totalView.setText(getContext().getString(R.string.payment_total, format(total) + currency));

        findViewById(R.id.btnPayCash).setOnClickListener(v -> listener.onCashPayment());
        findViewById(R.id.btnPayCard).setOnClickListener(v -> listener.onCardPayment(totalAmount));
        findViewById(R.id.btnPayTerminal).setOnClickListener(v -> listener.onPosPayment(totalAmount));
        findViewById(R.id.btnPaymentClose).setOnClickListener(v -> {
            dismiss();
            listener.onClose();
        });
    }

    private static int chargeName(ChargeType type) {
        if (type == ChargeType.COD) return R.string.payment_charge_cod;
        if (type == ChargeType.SERVICE) return R.string.payment_charge_service;
        return R.string.payment_charge_total;
    }

    private static String format(BigDecimal amount) {
        return String.format(Locale.US, "%.2f", amount);
    }
}
