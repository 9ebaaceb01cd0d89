/*
 * Background call that fetches a ContactWing from UserService. The constructor injects userService
 * through the App component before call can run. executeWithProgress shows a loading indicator,
 * starts the call and returns the task so calls can be chained.
 */
package com.miretor.wingdriver.ui.user;

import android.content.Context;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.ContactWing;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.utility.ProgressTask;
import com.thabit.driver.R;

import javax.inject.Inject;

public class WingPhoneNumberTask extends ProgressTask<ContactWing> {
    @Inject
    UserService userService;

    public WingPhoneNumberTask(Context context) {
        super(context);
        injectDependencies();
    }

    /**
     * Needs the application context to be the App class; the cast throws otherwise.
     */
    private void injectDependencies() {
        App app = (App) context.getApplicationContext();
        app.getComponent().inject(this);
    }

    @Override
    public ContactWing call() throws Exception {
        return userService.getWingPhoneNumber();
    }

    public WingPhoneNumberTask executeWithProgress() {
        setProgressMessage(R.string.loading);
        execute();
        return this;
    }
}
