/*
 * Second step of the offline barcode chain. After BarcodeSaveCallback has stored the barcode, this
 * receives the saved order and only then calls onBarcodeSaved, which can resume a waiting
 * submitSignature. If the order save fails, the barcode never reaches the in-memory order or the
 * waybill field.
 */
package com.miretor.wingdriver.ui.order;

import com.miretor.wingdriver.db.model.OrderItem;

import io.reactivex.SingleObserver;

import timber.log.Timber;

import io.reactivex.disposables.Disposable;

class OrderSaveCallback implements SingleObserver<OrderItem> {
    final BarcodeSaveCallback barcodeSaveCallback;

    OrderSaveCallback(BarcodeSaveCallback barcodeSaveCallback) {
        this.barcodeSaveCallback = barcodeSaveCallback;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onSuccess(OrderItem orderItem) {
        Timber.d("orderSaved id:%s", orderItem.getId());
        barcodeSaveCallback.dialog.onBarcodeSaved(this.barcodeSaveCallback.barcodeItem);
    }

    @Override
    public void onError(Throwable e) {
        Timber.e(e, "error orderSaved id:%s", this.barcodeSaveCallback.dialog.order.getId());
    }
}
