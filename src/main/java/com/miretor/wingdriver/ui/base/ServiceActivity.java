package com.miretor.wingdriver.ui.base;

import android.os.Bundle;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.client.PublicService;

import javax.inject.Inject;

/**
 * A screen whose dialogs load their data through the screen's API service.
 */
public class ServiceActivity extends UserServiceActivity {

    @Inject
    PublicService apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getApplication()).getComponent().inject(this);
    }

    public PublicService getApiService() {
        return apiService;
    }
}
