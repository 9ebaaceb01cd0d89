package com.miretor.wingdriver.accounts;

import android.content.Intent;
import android.os.Bundle;

import com.miretor.wingdriver.ui.BaseActivity2;
import com.thabit.driver.R;

import butterknife.ButterKnife;

/**
 * Tells a new driver that the registration was sent, and leads back to the login.
 */
public class RegistrationSuccessActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_success);
        ButterKnife.bind(this);
    }

    void handleUpdating() {
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
