package com.miretor.wingdriver.ui.user;

import android.accounts.Account;
import android.content.Context;

import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.utility.AccountTask;
import com.thabit.driver.R;

/**
 * Sends the driver's new duty status (a DutyStatuses value) to the server; the result tells
 * whether the server took it.
 */
public class DutyStatusRequestTask extends AccountTask<Boolean> {

    private final UserService userService;
    private final String status;

    public DutyStatusRequestTask(Context context, UserService userService, String status) {
        super(context);
        this.userService = userService;
        this.status = status;
        setProgressMessage(R.string.message_updating);
    }

    @Override
    protected Boolean runInBackground(Account account) throws Exception {
        return userService.updateDutyStatus(status);
    }
}
