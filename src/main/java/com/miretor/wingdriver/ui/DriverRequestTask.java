package com.miretor.wingdriver.ui;

import android.content.Context;

import com.miretor.wingdriver.data.Driver;
import com.miretor.wingdriver.data.client.PublicService;
import com.miretor.wingdriver.utility.AsyncCallTask;

/**
 * Sends the edited profile of the logged-in driver in the background (PUT /api/v1/driver/update);
 * onSuccess gets the driver with the ids the server gave back.
 */
public class DriverRequestTask extends AsyncCallTask<Driver> {

    private final PublicService publicService;
    private final Driver driver;

    public DriverRequestTask(Context context, PublicService publicService, Driver driver) {
        super(context);
        this.publicService = publicService;
        this.driver = driver;
    }

    @Override
    public Driver call() throws Exception {
        return publicService.applyAsDriver(driver);
    }

    public DriverRequestTask start() {
        execute();
        return this;
    }

    @Override
    protected void onSuccess(Driver result) {
    }
}
