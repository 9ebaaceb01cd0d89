/*
 * Looks up the required toolbar in the source view and stores it in RegistrationWizard.toolbar.
 * unbind nulls that field and the stored target, and throws IllegalStateException on a second
 * call.
 */
package com.miretor.wingdriver.accounts;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.thabit.driver.R;

public class RegistrationWizard_ViewBinding implements Unbinder {
    private RegistrationWizard target;

    public RegistrationWizard_ViewBinding(RegistrationWizard target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.screen_default_toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        RegistrationWizard target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.toolbar = null;
    }
}
