/*
 * Hosts the driver registration wizard. configureSteps builds a WizardFlow that shows the account,
 * personal info, documents and vehicle fragments in that order inside content_frame, and passes it
 * to WizardActivity. onCreate sets the layout, binds the toolbar and configures the action bar,
 * whose home button closes the screen. A RESULT_OK for request code 2 is forwarded to the caller
 * with its data and ends the wizard.
 */
package com.miretor.wingdriver.accounts;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miretor.wingdriver.accounts.registration.AccountStepFragment;
import com.miretor.wingdriver.accounts.registration.DocumentsStepFragment;
import com.miretor.wingdriver.accounts.registration.PersonalInfoFragment;
import com.miretor.wingdriver.accounts.registration.VehicleStepFragment;
import com.miretor.wingdriver.utility.wizard.WizardActivity;
import com.miretor.wingdriver.utility.wizard.WizardFlow;
import com.thabit.driver.R;

public class RegistrationWizard extends WizardActivity {

    @BindView(R.id.screen_default_toolbar)
    Toolbar toolbar;

    /**
     * The stepHolder argument goes unused; a new flow is built from this activity and the step
     * classes, and the order of addStep calls is the order of the steps.
     */
    @Override
    public void configureSteps(WizardFlow stepHolder) {

        WizardFlow.Builder builder = new WizardFlow.Builder();

        builder.activity(this);
        builder.containerId(R.id.content_frame);
        builder.addStep(AccountStepFragment.class);
        builder.addStep(PersonalInfoFragment.class);
        builder.addStep(DocumentsStepFragment.class);
        builder.addStep(VehicleStepFragment.class);

        super.configureSteps(builder.build());
    }

    /**
     * Left empty, so nothing happens in that state.
     */
    @Override
    public void onEmptyState() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2 with RESULT_OK is forwarded; any other result stays with the wizard.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_view);
        ButterKnife.bind(this);
        // The window flags are added on API 21 and later only.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.registration);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_icon);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // Home closes the whole wizard rather than stepping back.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
