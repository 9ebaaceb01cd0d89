package com.miretor.wingdriver.utility.base;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.client.PublicService;
import com.miretor.wingdriver.utility.wizard.WizardActivity;

import javax.inject.Inject;

/**
 * A step of a wizard (WizardActivity): gets the public API service, receives the wizard's shared
 * values (@WizardState fields) when created, and moves the wizard on or back.
 */
public abstract class BaseFragment extends Fragment {

    @Inject
    protected PublicService publicService;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((App) context.getApplicationContext()).getComponent().inject(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wizard().restoreState(this);
    }

    /**
     * Whether the step's view is there to be filled.
     */
    protected boolean isReady() {
        return isAdded() && getView() != null;
    }

    protected void nextStep() {
        wizard().nextStep(this);
    }

    protected void previousStep() {
        wizard().previousStep(this);
    }

    private WizardActivity wizard() {
        return (WizardActivity) requireActivity();
    }
}
