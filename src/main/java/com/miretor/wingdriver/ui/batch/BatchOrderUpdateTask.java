/*
 * Sends one batch update that moves several orders to a new status, with optional signature and
 * photo ids, through UserService.batchUpdateOrders. Callers pass every value to the constructor
 * and call start(). BatchOrderSubmitActivity reads the returned list as the order numbers that
 * failed.
 */
package com.miretor.wingdriver.ui.batch;

import android.accounts.Account;
import android.content.Context;

import com.miretor.wingdriver.data.OrderNumberItem;
import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.utility.AccountTask;
import com.thabit.driver.R;

import java.util.List;

public class BatchOrderUpdateTask extends AccountTask<List<String>> {
    UserService userService;
    private List<OrderNumberItem> orders;
    private Long signatureId;
    private Long photoId;
    private OrderStatus orderStatus;

    public BatchOrderUpdateTask(Context context, UserService userService, List<OrderNumberItem> orders, Long signatureId, Long photoId, OrderStatus status) {
        super(context);
        this.orders = orders;
        this.userService = userService;
        this.signatureId = signatureId;
        this.orderStatus = status;
        this.photoId = photoId;
    }

    @Override
    protected List<String> runInBackground(Account account) throws Exception {
        return userService.batchUpdateOrders(orders, signatureId, photoId, orderStatus);
    }

    public BatchOrderUpdateTask start() {
        // The progress message is set before execute(), so it is already in place when the task
        // runs.
        setProgressMessage(R.string.message_updating);
        execute();
        return this;
    }
}
