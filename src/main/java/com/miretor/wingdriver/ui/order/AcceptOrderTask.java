/*
 * Accepts one order by its id. It calls UserService off the UI thread and reports a Boolean result
 * through AccountTask. The constructor pulls userService from the App component, so the context's
 * application must be App.
 */
package com.miretor.wingdriver.ui.order;

import android.accounts.Account;
import android.content.Context;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.utility.AccountTask;
import com.thabit.driver.R;

import javax.inject.Inject;

/**
 * Task for accepting an order
 */
public class AcceptOrderTask extends AccountTask<Boolean> {
    private Long id;

    @Inject
    UserService userService;

    public AcceptOrderTask(Context context, Long id) {
        super(context);
        this.id = id;
        // Injection runs after the id is stored, and it must finish before start, because
        // runInBackground dereferences userService.
        injectDependencies();
    }

    private void injectDependencies() {
        ((App) getContext().getApplicationContext()).getComponent().inject(this);
    }

    @Override
    protected Boolean runInBackground(Account account) throws Exception {

        return userService.acceptOrder(id);
    }

    public AcceptOrderTask start() {
        // The loading message is shown before execute, so it is up before the background work
        // begins; returning this lets creation and start be chained.
        setProgressMessage(R.string.loading);
        execute();
        return this;
    }
}
