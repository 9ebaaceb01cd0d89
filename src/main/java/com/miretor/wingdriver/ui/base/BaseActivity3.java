package com.miretor.wingdriver.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.client.UserService;

import javax.inject.Inject;

/**
 * Base of the screens that call the driver API directly.
 */
public class BaseActivity3 extends AppCompatActivity {

    @Inject
    protected UserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((App) getApplication()).getComponent().inject(this);
    }
}
