/*
 * Runs userService.createProfile for one user as a ProgressTask and yields the created Driver.
 * executeWithProgress sets the loading message before starting, then returns the task so calls can
 * be chained.
 */
package com.miretor.wingdriver.accounts;

import android.content.Context;

import com.miretor.wingdriver.data.Driver;
import com.miretor.wingdriver.data.User;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.utility.ProgressTask;
import com.thabit.driver.R;

public class CreateProfileTask extends ProgressTask<Driver> {

    private UserService userService;
    private User user;

    protected CreateProfileTask(Context context, UserService userService, User user) {
        super(context);
        this.userService = userService;
        this.user = user;
    }

    @Override
    public Driver call() throws Exception {
        return userService.createProfile(user);
    }

    public CreateProfileTask executeWithProgress() {
        setProgressMessage(R.string.loading);
        this.execute();
        return this;
    }
}
