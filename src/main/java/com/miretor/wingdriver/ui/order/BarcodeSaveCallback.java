/*
 * First step of the offline barcode chain started by saveBarcodeOffline. Once the unsynced
 * BarcodeItem is stored, it saves the dialog's current order and hands over to OrderSaveCallback.
 * A failed barcode save stops the chain, so onBarcodeSaved is never called, even though
 * saveBarcodeOffline has already set savedBarcode.
 */
package com.miretor.wingdriver.ui.order;

import com.miretor.wingdriver.db.model.AbstractOrderItem;
import com.miretor.wingdriver.db.model.BarcodeItem;
import com.miretor.wingdriver.utility.ObservableUtils;

import io.reactivex.SingleObserver;

import timber.log.Timber;

import io.reactivex.disposables.Disposable;

class BarcodeSaveCallback implements SingleObserver<BarcodeItem> {

    final SenderSignatureDialog dialog;
    final BarcodeItem barcodeItem;

    BarcodeSaveCallback(SenderSignatureDialog dialog, BarcodeItem barcodeItem) {
        this.dialog = dialog;
        this.barcodeItem = barcodeItem;
    }

    @Override
    public void onSubscribe(Disposable disposable) {

    }

    @Override
    public void onSuccess(BarcodeItem barcodeItem) {
        Timber.d("orderBarcodeItemSaved id:%s", barcodeItem.getId());
        // The order is saved only after the barcode write succeeds, which keeps the two records in
        // that order.
        ObservableUtils.applySchedulers(AbstractOrderItem.save(this.dialog.order))
                .subscribe(new OrderSaveCallback(this));
    }

    @Override
    public void onError(Throwable e) {
        Timber.e(e, "error orderBarcodeSaved id:%s", this.dialog.order.getId());
    }
}
