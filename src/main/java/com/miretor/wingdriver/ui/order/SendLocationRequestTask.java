/*
 * Requests a location for one order through a UserService the caller supplies. It runs the call in
 * the background and reports a Boolean result through AccountTask.
 */
package com.miretor.wingdriver.ui.order;

import android.accounts.Account;
import android.content.Context;

import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.utility.AccountTask;
import com.thabit.driver.R;

public class SendLocationRequestTask extends AccountTask<Boolean> {

    private Long orderId;
    /**
     * This field is boxed, so it can be null; it is forwarded as is to sendRequestLocation
     * together with orderId.
     */
    private Boolean isSenderRequest;

    UserService userService;

    public SendLocationRequestTask(Context context, UserService userService, Long orderId, Boolean isSenderRequest) {
        super(context);
        this.orderId = orderId;
        this.isSenderRequest = isSenderRequest;
        this.userService = userService;
    }

    /**
     * The progress message is shown before execute, and returning this lets construction and start
     * be chained.
     */
    public SendLocationRequestTask start() {
        setProgressMessage(R.string.loading);
        execute();
        return this;
    }

    @Override
    protected Boolean runInBackground(Account account) throws Exception {
        return userService.sendRequestLocation(orderId, isSenderRequest);
    }
}
