/*
 * Passes proof-of-payment dialog events to SignatureFragment through the handler's reference. A
 * receipt number submits a card payment for the handler's charges. Photo actions start the camera
 * or an image picker under the proof request code, and removing the image drops its stored upload
 * id.
 */
package com.miretor.wingdriver.ui.order;

import android.content.Intent;
import android.os.Build;

import com.miretor.wingdriver.data.request.PaymentType;
import com.miretor.wingdriver.utility.ProofPaymentDialog;

class ProofPaymentListener implements ProofPaymentDialog.Listener {
    final PaymentCallbackHandler handler;

    ProofPaymentListener(PaymentCallbackHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceiptNumberEntered(String receiptNumber) {
        handler.signatureFragment.submitPayment(PaymentType.CREDIT_CARD, handler.charges, receiptNumber, null);
    }

    @Override
    public void onProofImageRemoved() {
        handler.signatureFragment.transferRecordMaps.remove(Integer.valueOf(ProofPaymentDialog.REQUEST_CODE));
    }

    @Override
    public void onTakePhoto() {
        handler.signatureFragment.launchCamera(ProofPaymentDialog.REQUEST_CODE);
    }

    /**
     * Uses the same picker choice as the single-image photo flow, but the result comes back under
     * the proof code, so the uploaded URL goes to the proof dialog.
     */
    @Override
    public void onChoosePhoto() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.setType("image/*");
        handler.signatureFragment.startActivityForResult(intent, ProofPaymentDialog.REQUEST_CODE);
    }

    @Override
    public void onCancel() {
        handler.signatureFragment.proofPaymentDialog.dismiss();
    }
}
