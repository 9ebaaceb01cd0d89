/*
 * Turns the driver's choice in AcceptPaymentDialog into an action on SenderSignatureDialog. Cash
 * submits the shared service-charge payments at once. A proof choice opens ProofPaymentDialog. A
 * card amount opens PaymentVerificationDialog only when the POS terminal type is MPOS_INTERSOFT. Cancelling
 * closes the whole signature dialog.
 */
package com.miretor.wingdriver.ui.order;

import android.os.Bundle;

import com.miretor.wingdriver.data.request.PaymentType;
import com.miretor.wingdriver.ui.payment.PaymentVerificationDialog;
import com.miretor.wingdriver.utility.AcceptPaymentDialog;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.PosTerminalType;
import com.miretor.wingdriver.utility.ProofPaymentDialog;

import java.util.ArrayList;

class AcceptPaymentCallback implements AcceptPaymentDialog.AcceptPaymentListener {
    final SenderSignatureDialog dialog;
    /**
     * The same list checkServicePayment built and passed to AcceptPaymentDialog, so every route
     * pays the same items.
     */
    final ArrayList payments;

    AcceptPaymentCallback(SenderSignatureDialog dialog, ArrayList payments) {
        this.dialog = dialog;
        this.payments = payments;
    }

    @Override
    public void onPosPayment(double totalAmount) {
        // Terminal types other than MPOS_INTERSOFT do nothing here.
        if (AppPreferences.getPosTerminalType().equals(PosTerminalType.MPOS_INTERSOFT)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("order", this.dialog.order);
            bundle.putDouble("totalAmount", totalAmount);
            // The verification dialog gets the order, the confirmed amount and the same charge
            // list that a cash payment would submit.
            bundle.putParcelableArrayList("charge", this.payments);
            PaymentVerificationDialog verificationDialog = new PaymentVerificationDialog();
            verificationDialog.setTargetFragment(this.dialog, 1);
            verificationDialog.setArguments(bundle);
            verificationDialog.show(this.dialog.getFragmentManager(), "mpos_intersoft_verification");
        }
    }

    @Override
    public void onCashPayment() {
        this.dialog.submitPayment(PaymentType.CASH, this.payments, null, null);
    }

    @Override
    public void onCardPayment(double total) {
        this.dialog.proofPaymentDialog = new ProofPaymentDialog(dialog.getActivity(), dialog.order, true, total, new ProofPaymentCallback(this));
        this.dialog.proofPaymentDialog.show();
    }

    @Override
    public void onClose() {
        // Cancelling the payment also closes the signature dialog, so the pickup cannot be
        // completed without paying.
        this.dialog.dismissDialog();
    }
}
