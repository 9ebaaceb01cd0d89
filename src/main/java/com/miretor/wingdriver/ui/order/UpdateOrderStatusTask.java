/*
 * Sends one status change, carried by a HistoryItem, through UserService in the background and
 * reports a Boolean outcome. The service is injected from the App component in the constructor, so
 * the context's application must be App.
 */
package com.miretor.wingdriver.ui.order;

import android.accounts.Account;
import android.content.Context;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.db.model.HistoryItem;
import com.miretor.wingdriver.utility.AccountTask;
import com.thabit.driver.R;

import javax.inject.Inject;

public class UpdateOrderStatusTask extends AccountTask<Boolean> {
    private HistoryItem historyItem;

    @Inject
    UserService userService;

    public UpdateOrderStatusTask(Context context, HistoryItem historyItem) {
        super(context);
        this.historyItem = historyItem;
        // This runs after historyItem is set, so the task is fully populated before start can call
        // runInBackground.
        injectDependencies();
    }

    private void injectDependencies() {
        ((App) getContext().getApplicationContext()).getComponent().inject(this);
    }

    @Override
    protected Boolean runInBackground(Account account) throws Exception {
        return userService.updateOrderStatus(historyItem);
    }

    public UpdateOrderStatusTask start() {
        // Shows an updating message instead of the loading text that the other order tasks use.
        setProgressMessage(R.string.message_updating);
        execute();
        return this;
    }
}
