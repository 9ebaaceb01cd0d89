/*
 * Requests a status change for a single order number through
 * UserService.batchUpdateOrdersStatusChange and yields its ApiResponse. start() sets the updating
 * message, then executes, and returns the task itself.
 */
package com.miretor.wingdriver.ui.batch;

import android.accounts.Account;
import android.content.Context;

import com.miretor.wingdriver.data.ApiResponse;
import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.utility.AccountTask;
import com.thabit.driver.R;

public class BatchStatusUpdateTask extends AccountTask<ApiResponse>{
    UserService userService;
    private OrderStatus status;
    private String orderNumber;

    public BatchStatusUpdateTask(Context context, UserService userService, String orderNumber, OrderStatus status) {
        super(context);
        this.userService = userService;
        this.orderNumber = orderNumber;
        this.status = status;
    }

    @Override
    protected ApiResponse runInBackground(Account account) throws Exception {
        return userService.batchUpdateOrdersStatusChange(orderNumber,status);
    }

    public BatchStatusUpdateTask start() {
        setProgressMessage(R.string.message_updating);
        execute();
        return this;
    }
}
