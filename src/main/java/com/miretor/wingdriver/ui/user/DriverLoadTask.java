/*
 * Fetches the driver's profile on a background thread through the given user service;
 * CancellableTask then delivers the profile or the failure on the main thread.
 */
package com.miretor.wingdriver.ui.user;

import android.content.Context;

import com.miretor.wingdriver.data.Driver;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.utility.AsyncCallTask;

/**
 * Loads the logged-in driver's profile (GET /api/v1/driver/account) in the background.
 */
class DriverLoadTask extends AsyncCallTask<Driver> {

    private final UserService userService;

    DriverLoadTask(Context context, UserService userService) {
        super(context);
        this.userService = userService;
    }

    @Override
    public Driver call() throws Exception {
        // Any exception from the service goes to onException instead of onSuccess.
        return userService.getProfile();
    }
}
