/*
 * Refreshes one order from the server and mirrors the result into the local store. A returned
 * order is saved, a null result deletes the local row with that id, and a RefreshEvent is then
 * posted on the default EventBus so listeners can reload.
 */
package com.miretor.wingdriver.ui.order;

import android.accounts.Account;
import android.content.Context;

import com.miretor.wingdriver.data.RefreshEvent;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.db.model.AbstractOrderItem;
import com.miretor.wingdriver.db.model.OrderItem;
import com.miretor.wingdriver.utility.AccountTask;
import com.thabit.driver.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Task for fetching information for one order
 */
public class FetchOrderTask extends AccountTask<OrderItem> {
    private Long id;

    UserService userService;

    public FetchOrderTask(Context context, UserService userService, Long id) {
        super(context);
        this.id = id;
        this.userService = userService;
    }

    public FetchOrderTask start() {
        setProgressMessage(R.string.loading);
        execute();
        return this;
    }

    @Override
    protected OrderItem runInBackground(Account account) throws Exception {
        OrderItem order = userService.getOrder(id);
        // On null, the row with this id is deleted, so a stale local copy is not kept.
        if (order != null) {
            AbstractOrderItem.save(order);
        } else {
            AbstractOrderItem.deleteById(id);
        }
        // This is posted after either a save or a delete. It is skipped if getOrder throws,
        // because the exception leaves the method first.
        EventBus.getDefault().post(new RefreshEvent());
        return order;
    }
}
