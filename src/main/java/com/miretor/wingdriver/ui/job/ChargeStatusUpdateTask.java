/*
 * Sends the status of a list of receive-charge items to the server. The runInBackground hook of
 * AccountTask passes the stored list to userService.updateJobOrdersChargeItemsStatus and returns
 * its Boolean result.
 */
package com.miretor.wingdriver.ui.job;

import android.accounts.Account;
import android.content.Context;

import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.db.model.ReceiveChargeItem;
import com.miretor.wingdriver.utility.AccountTask;
import com.thabit.driver.R;

import java.util.List;

public class ChargeStatusUpdateTask extends AccountTask<Boolean> {
    private List<ReceiveChargeItem> chargeItems;
    UserService userService;

    public ChargeStatusUpdateTask(Context context,UserService userService, List<ReceiveChargeItem> chargeItems) {
        super(context);
        this.chargeItems = chargeItems;
        this.userService = userService;
    }

    @Override
    protected Boolean runInBackground(Account account) throws Exception {
        return userService.updateJobOrdersChargeItemsStatus(this.chargeItems);
    }

    /**
     * Sets the message_updating progress text, starts the task, and returns this so callers can
     * chain or keep a reference.
     */
    public ChargeStatusUpdateTask updateStatus() {
        setProgressMessage(R.string.message_updating);
        execute();
        return this;
    }
}
