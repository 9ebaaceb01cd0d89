/*
 * Looks up one order by its scanned barcode through UserService.getAnyOrderByOrderNumber and
 * yields the OrderItem it returns. The barcode is fixed at construction, and start() runs the task
 * and hands back the same instance.
 */
package com.miretor.wingdriver.ui.batch.v2;

import android.accounts.Account;
import android.content.Context;

import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.db.model.OrderItem;
import com.miretor.wingdriver.utility.AccountTask;
import com.thabit.driver.R;

public class GetAnyOrderTask extends AccountTask<OrderItem> {

    UserService userService;
    private String barcode;

    public GetAnyOrderTask(Context context, UserService userService, String barcode) {
        super(context);
        this.barcode = barcode;
        this.userService = userService;
    }
    public GetAnyOrderTask start() {
        // Here execute() comes before setProgressMessage(), so the task is started before the progress
        // message is requested.
        execute();

        setProgressMessage(R.string.loading);

        return this;
    }

    @Override
    protected OrderItem runInBackground(Account account) throws Exception {
        // The stored barcode is passed to the service as the order number without any change or
        // validation.
        return userService.getAnyOrderByOrderNumber(barcode);
    }
}
