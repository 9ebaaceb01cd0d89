/*
 * Connects RecoverPasswordActivity to its layout. The constructor looks up the text field, button
 * and toolbar in the source view, stores them in the activity's fields, and routes button clicks
 * to handleRegistration through a debouncing listener. unbind reverses this by nulling those
 * fields and removing the click listener, and it may run only once.
 */
package com.miretor.wingdriver.accounts;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.thabit.driver.R;

public class RecoverPasswordActivity_ViewBinding implements Unbinder {
    private RecoverPasswordActivity target;

    private View registerButtonView;

    public RecoverPasswordActivity_ViewBinding(final RecoverPasswordActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup is required: a missing view or a view of the wrong type fails here instead
        // of leaving the field null.
        target.codeText = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'codeText'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_register, "field 'registerButton' and method 'handleRegistration'");
        target.registerButton = Utils.castView(view, R.id.btn_register, "field 'registerButton'", Button.class);
        // The button view is kept separately so unbind can still remove its click listener after
        // the activity's field has been cleared.
        registerButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.handleRegistration(v);
            }
        });
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.screen_default_toolbar, "field 'toolbar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        RecoverPasswordActivity target = this.target;
        // A second unbind finds target null and throws instead of doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.codeText = null;
        target.registerButton = null;
        target.toolbar = null;

        registerButtonView.setOnClickListener(null);
        registerButtonView = null;
    }
}
