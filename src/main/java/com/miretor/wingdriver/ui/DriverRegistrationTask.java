package com.miretor.wingdriver.ui;

import android.app.Activity;

import com.miretor.wingdriver.data.Driver;
import com.miretor.wingdriver.data.client.PublicService;
import com.miretor.wingdriver.utility.AsyncCallTask;

/**
 * Signs a new driver up in the background (POST /api/v2/public/driver/signup); onSuccess gets the
 * driver with its new user id.
 */
public class DriverRegistrationTask extends AsyncCallTask<Driver> {

    private final PublicService publicService;
    private final Driver driver;

    public DriverRegistrationTask(Activity activity, PublicService publicService, Driver driver) {
        super(activity);
        this.publicService = publicService;
        this.driver = driver;
    }

    @Override
    public Driver call() throws Exception {
        return publicService.signUpDriver(driver);
    }

    @Override
    protected void onSuccess(Driver result) {
    }
}
