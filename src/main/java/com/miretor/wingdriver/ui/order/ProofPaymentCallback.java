/*
 * Forwards ProofPaymentDialog events to the SenderSignatureDialog held by AcceptPaymentCallback.
 * Submitting a proof pays the shared payments list as CREDIT_CARD. Removing a proof forgets its
 * uploaded file id. The camera and gallery requests use ProofPaymentDialog.REQUEST_CODE, so the
 * image is uploaded and handed back to the proof dialog.
 */
package com.miretor.wingdriver.ui.order;

import android.content.Intent;
import android.os.Build;

import com.miretor.wingdriver.data.request.PaymentType;
import com.miretor.wingdriver.utility.ProofPaymentDialog;

class ProofPaymentCallback implements ProofPaymentDialog.Listener {
    final AcceptPaymentCallback acceptPaymentCallback;

    ProofPaymentCallback(AcceptPaymentCallback acceptPaymentCallback) {
        this.acceptPaymentCallback = acceptPaymentCallback;
    }

    @Override
    public void onReceiptNumberEntered(String receiptNumber) {
        // The receipt number fills the signature argument. submitPayment adds the uploaded proof's id
        // from transferRecordMaps on its own.
        acceptPaymentCallback.dialog.submitPayment(PaymentType.CREDIT_CARD, acceptPaymentCallback.payments, receiptNumber, null);
    }

    @Override
    public void onProofImageRemoved() {
        // Once the entry is removed, a later submitPayment sends a null proof id.
        acceptPaymentCallback.dialog.transferRecordMaps.remove(ProofPaymentDialog.REQUEST_CODE);
    }

    @Override
    public void onTakePhoto() {
        acceptPaymentCallback.dialog.openCamera(ProofPaymentDialog.REQUEST_CODE);
    }

    @Override
    public void onChoosePhoto() {
        Intent galleryIntent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            galleryIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        } else {
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        }

        galleryIntent.setType("image/*");
        // Launched from the fragment, so the result reaches SenderSignatureDialog.onActivityResult
        // and is uploaded under the proof request code.
        this.acceptPaymentCallback.dialog.startActivityForResult(galleryIntent, ProofPaymentDialog.REQUEST_CODE);
    }

    @Override
    public void onCancel() {
        this.acceptPaymentCallback.dialog.proofPaymentDialog.dismiss();
    }
}
