/*
 * Turns the accept-payment dialog's choices into actions on SignatureFragment for a fixed list of
 * charges. Cash submits at once, card opens a proof-of-payment dialog, and POS opens a
 * verification dialog only for one terminal type. Closing dismisses the signature dialog as well.
 */
package com.miretor.wingdriver.ui.order;

import android.os.Bundle;

import com.miretor.wingdriver.data.request.PaymentType;
import com.miretor.wingdriver.ui.payment.PaymentVerificationDialog;
import com.miretor.wingdriver.utility.AcceptPaymentDialog.AcceptPaymentListener;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.PosTerminalType;
import com.miretor.wingdriver.utility.ProofPaymentDialog;

import java.util.ArrayList;

class PaymentCallbackHandler implements AcceptPaymentListener {
    final SignatureFragment signatureFragment;
    /**
     * A raw list, passed both as the parcelable "charge" argument and to submitPayment.
     */
    final ArrayList charges;

    PaymentCallbackHandler(SignatureFragment signatureFragment, ArrayList charges) {
        this.signatureFragment = signatureFragment;
        this.charges = charges;
    }

    @Override
    public void onPosPayment(double totalAmount) {
        // Any other terminal type does nothing here.
        if (AppPreferences.getPosTerminalType().equals(PosTerminalType.MPOS_INTERSOFT)) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("order", signatureFragment.order);
            bundle.putParcelableArrayList("charge", charges);
            bundle.putDouble("totalAmount", totalAmount);
            PaymentVerificationDialog paymentVerificationDialog = new PaymentVerificationDialog();
            paymentVerificationDialog.setTargetFragment(signatureFragment, 1);
            paymentVerificationDialog.setArguments(bundle);
            paymentVerificationDialog.show(signatureFragment.getFragmentManager(), "mpos_intersoft_verification");
        }
    }

    @Override
    public void onCashPayment() {
        signatureFragment.submitPayment(PaymentType.CASH, charges, null, null);
    }

    @Override
    public void onCardPayment(double totalAmount) {
        // The dialog is stored on the fragment so handleUploadResults can give it the proof URL
        // and ProofPaymentListener can dismiss it.
        signatureFragment.proofPaymentDialog =
                new ProofPaymentDialog(signatureFragment.getActivity(), signatureFragment.order, false, totalAmount, new ProofPaymentListener(this));
        signatureFragment.proofPaymentDialog.show();
    }

    @Override
    public void onClose() {
        signatureFragment.dismissSafely();
    }
}
