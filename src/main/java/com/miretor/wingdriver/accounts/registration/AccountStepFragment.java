package com.miretor.wingdriver.accounts.registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miretor.wingdriver.utility.base.BaseFragment;
import com.thabit.driver.R;

/**
 * First step of the registration wizard: tells what the driver account needs (personal details,
 * documents, vehicle) and starts the steps.
 */
public class AccountStepFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.account_step_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btnNext).setOnClickListener(v -> nextStep());
    }
}
