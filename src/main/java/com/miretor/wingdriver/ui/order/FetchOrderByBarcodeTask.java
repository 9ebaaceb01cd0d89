/*
 * Looks up a single order by barcode text through a UserService the caller supplies. It runs the
 * request in the background and delivers the resulting OrderItem through AccountTask.
 */
package com.miretor.wingdriver.ui.order;

import android.accounts.Account;
import android.content.Context;

import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.db.model.OrderItem;
import com.miretor.wingdriver.utility.AccountTask;
import com.thabit.driver.R;

public class FetchOrderByBarcodeTask extends AccountTask<OrderItem> {

    private String barcode;

    UserService userService;

    public FetchOrderByBarcodeTask(Context context, UserService userService, String barcode) {
        super(context);
        this.barcode = barcode;
        this.userService = userService;
    }

    /**
     * Returns this, so building and starting the task can be written as one expression.
     */
    public FetchOrderByBarcodeTask start() {
        execute();
        setProgressMessage(R.string.loading);
        return this;
    }

    @Override
    protected OrderItem runInBackground(Account account) throws Exception {
        // The barcode is forwarded unchanged and the order is returned without being stored
        // locally; any exception propagates to AccountTask.
        return userService.getOrderByBarcode(barcode);
    }
}
