/*
 * Runs one barcode update for a single BarcodeItem as an AccountTask with a Boolean result: start
 * sets the updating message and calls execute, and the task's runInBackground step passes the
 * stored item to UserService.barcodeUpdate and returns its answer.
 */
package com.miretor.wingdriver.ui.batch;

import android.accounts.Account;
import android.content.Context;

import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.db.model.BarcodeItem;
import com.miretor.wingdriver.utility.AccountTask;
import com.thabit.driver.R;

public class BarcodeUpdateTask extends AccountTask<Boolean> {

    private BarcodeItem barcodeItem;
    UserService userService;

    public BarcodeUpdateTask(Context context, UserService userService, BarcodeItem barcodeItem) {
        super(context);
        this.barcodeItem = barcodeItem;
        this.userService = userService;
    }

    @Override
    protected Boolean runInBackground(Account account) throws Exception {
        return userService.barcodeUpdate(barcodeItem);
    }

    public BarcodeUpdateTask start() {
        setProgressMessage(R.string.message_updating);
        execute();
        return this;
    }
}
