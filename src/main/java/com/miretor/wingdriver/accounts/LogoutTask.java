/*
 * Calls userService.logout as a ProgressTask whose Boolean result is that call's return value.
 * executeWithProgress sets the loading message, starts the task and returns it for chaining.
 */
package com.miretor.wingdriver.accounts;

import android.content.Context;

import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.utility.ProgressTask;
import com.thabit.driver.R;

public class LogoutTask extends ProgressTask<Boolean> {
    private UserService userService;

    public LogoutTask(Context context, UserService userService) {
        super(context);
        this.userService = userService;
    }

    @Override
    public Boolean call() throws Exception {
        return userService.logout();
    }

    public LogoutTask executeWithProgress() {
        setProgressMessage(R.string.loading);
        this.execute();
        return this;
    }
}
