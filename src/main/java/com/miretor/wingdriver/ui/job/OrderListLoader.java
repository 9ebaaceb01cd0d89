/*
 * Loads the items of one job: the runInBackground hook of AccountTask delegates to
 * userService.getJobItems with the id passed to the constructor.
 */
package com.miretor.wingdriver.ui.job;

import android.accounts.Account;
import android.content.Context;

import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.db.model.OrderItem;
import com.miretor.wingdriver.utility.AccountTask;
import com.thabit.driver.R;

import java.util.ArrayList;

public class OrderListLoader extends AccountTask<ArrayList<OrderItem>> {
    UserService userService;
    private Long id;

    public OrderListLoader(Context context, UserService userService, Long id) {
        super(context);
        this.id = id;
        this.userService = userService;
    }

    @Override
    protected ArrayList<OrderItem> runInBackground(Account account) throws Exception {
        return userService.getJobItems(this.id);
    }

    /**
     * Sets the loading message before execute, then returns this so callers can chain.
     */
    public OrderListLoader loadJobItems() {
        setProgressMessage(R.string.loading);
        execute();
        return this;
    }
}
