package com.miretor.wingdriver.ui.base;

import android.os.Bundle;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.ui.BaseActivity2;

import javax.inject.Inject;

/**
 * Base of the screens that call the driver API directly (userService here is the driver's
 * UserService).
 */
public class UserServiceActivity extends BaseActivity2 {

    @Inject
    protected UserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getApplication()).getComponent().inject(this);
    }
}
