/*
 * Lets a user request a password reset. The register button is enabled only while the text field
 * holds text that AccountUtils.isValidEmail accepts. Pressing the button, the Enter key or the IME
 * Done action starts a CancellableTask, and a cancelable progress dialog covers the request. On a
 * true result a dialog asks the user to check their email and closes the screen on OK; otherwise a
 * snackbar shows an error.
 */
package com.miretor.wingdriver.accounts;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.utility.CancellableTask;
import com.miretor.wingdriver.utility.DialogUtils;
import com.miretor.wingdriver.utility.PermissionUtils;
import com.miretor.wingdriver.utility.SimpleTextWatcher;
import com.miretor.wingdriver.utility.SnackbarUtils;
import com.thabit.driver.R;

import timber.log.Timber;

/**
 * Screen that submits the entered text to publicService.passwordRecovery; at most one request runs
 * at a time.
 */
public class RecoverPasswordActivity extends BaseActivity2 {

    /**
     * Holds the text captured on the UI thread at submit time, so the background call reads that
     * value rather than the live field.
     */
    private String code;

    @BindView(R.id.et_code)
    protected EditText codeText;

    @BindView(R.id.btn_register)
    protected Button registerButton;

    @BindView(R.id.screen_default_toolbar)
    Toolbar toolbar;

    /**
     * Created during field initialization, before onCreate binds views. It only touches codeText
     * and registerButton when text changes, which happens after onCreate attaches it.
     */
    private TextWatcher watcher = createTextWatcher();

    private MaterialDialog progress;

    /**
     * Non-null from the moment a request starts until its onFinally runs.
     */
    private CancellableTask<Boolean> registrationTask;

    private boolean handleEnterKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down event submits, so the matching key-up of the same press does not
        // submit again. The enabled check applies the same email rule as the button.
        if (event != null && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && registerButton.isEnabled()) {
                handleRegistration(registerButton);
                return true;
            }
        }
        return false;
    }

    private boolean handleEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the soft keyboard submits just like Enter; other actions return false so default
        // handling continues.
        if ((actionId == EditorInfo.IME_ACTION_DONE) && registerButton.isEnabled()) {
            handleRegistration(registerButton);
            return true;
        }
        return false;
    }

    private void onProgressCancel(DialogInterface dialog) {
        // Asks the running task to stop, with interruption; the field itself is cleared only in
        // the task's onFinally.
        if (registrationTask != null) {
            registrationTask.cancel(true);
        }
    }

    private boolean hasText(EditText editText) {
        return editText.length() > 0;
    }

    private void updateRegisterButton() {
        // Empty text disables the button without calling isValidEmail; any text that isValidEmail
        // rejects also keeps it disabled.
        boolean enabled = hasText(codeText);
        enabled = enabled && AccountUtils.isValidEmail(codeText.getText().toString());
        registerButton.setEnabled(enabled);
    }

    private TextWatcher createTextWatcher() {
        return new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterButton();
            }
        };
    }

    public void onRecoveryResult(boolean success) {
        // A false result ends with the error snackbar instead of the dialog. On success only the
        // OK button closes the screen.
        if (success) {
            AlertDialog alertDialog = DialogUtils.createAlertDialog(this);
            alertDialog.setMessage(getString(R.string.check_email_reset_password));

            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RecoverPasswordActivity.this.finish();
                }
            });
            alertDialog.show();
        } else {
            Timber.d("onAuthenticationResult: failed to getAuthToken");
            SnackbarUtils.showError(this, R.string.error);
        }
    }

    protected void showProgress() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.content(R.string.message_recovering);
        builder.progress(true, 0);
        builder.progressIndeterminateStyle(false);
        builder.cancelable(true);
        // Backing out of the dialog routes to onProgressCancel, which cancels the running task.
        builder.cancelListener(dialog -> onProgressCancel(dialog));
        progress = builder.show();
    }

    @OnClick(R.id.btn_register)
    public void handleRegistration(final View view) {
        // Taps while a request is in flight are ignored, which is how only one request runs at a
        // time.
        if (registrationTask != null) {
            return;
        }

        code = codeText.getText().toString();

        showProgress();

        PermissionUtils.hideKeyboard(codeText);
        registrationTask = new CancellableTask<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                return publicService.passwordRecovery(code);
            }

            @Override
            public void onSuccess(final Boolean result) {
                onRecoveryResult(result);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // RequestException messages are shown as they are; any other failure gets the
                // generic error string.
                if (e instanceof RequestException) {
                    RequestException requestException = (RequestException) e;
                    SnackbarUtils.showMessage(RecoverPasswordActivity.this, requestException.getMessage());
                } else {
                    SnackbarUtils.showError(RecoverPasswordActivity.this, R.string.error);
                }
            }

            @Override
            protected void onFinally() throws RuntimeException {
                // Clearing the field here, whatever the outcome, re-opens handleRegistration for
                // the next attempt.
                dismissProgress();
                registrationTask = null;
            }
        };
        registrationTask.execute();
    }

    protected void dismissProgress() {
        if (progress != null) {
            progress.dismiss();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request code 3 is passed up to the caller and closes this screen too.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recover_password);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.recover_password);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white_icon);
        }
        setFeatureEnabled(false);
        // The key listener and the editor action listener both funnel into handleRegistration, so
        // hardware Enter and IME Done act like the button.
        codeText.setOnKeyListener((v, keyCode, event) -> handleEnterKey(v, keyCode, event));
        codeText.setOnEditorActionListener((v, actionId, event) -> handleEditorAction(v, actionId, event));
        codeText.addTextChangedListener(watcher);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecks the button whenever the screen comes to the front, including the first show
        // before any edit has fired the watcher.
        updateRegisterButton();
    }
}
