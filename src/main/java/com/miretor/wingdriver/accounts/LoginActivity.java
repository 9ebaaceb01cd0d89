/*
 * Runs the driver sign-in screen. It takes a login and password, asks the server for a session,
 * loads the driver's profile, adds a device account holding the session token and returns that
 * account to the screen's caller. A form login goes through handleLogin, fetchDriverProfile,
 * saveAccountCredentials and handleAuthResult. Server codes can send the user to phone or OTP
 * screens, and users returning from those, or from registration or recovery, are signed in through
 * authenticateWithSession. The steps share the username, password and authToken fields, so each
 * step reads what the step before it set. One progress dialog is reused across attempts, and the
 * confirmCredentials flag decides whether the result is a full account or only a confirmation.
 */
package com.miretor.wingdriver.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.NetworkOnMainThreadException;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.App;
import com.miretor.wingdriver.MyGcmListenerService;
import com.miretor.wingdriver.accounts.registration.OTPScreen;
import com.miretor.wingdriver.data.Driver;
import com.miretor.wingdriver.data.User;
import com.miretor.wingdriver.data.client.CustomerNotFoundException;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.db.model.AbstractHistoryItem;
import com.miretor.wingdriver.db.model.AbstractOrderItem;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.utility.FontUtils;
import com.miretor.wingdriver.utility.ViewFinder;
import com.miretor.wingdriver.utility.AsyncCallTask;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.PermissionUtils;
import com.miretor.wingdriver.utility.AuthCallback;
import com.miretor.wingdriver.utility.SimpleTextWatcher;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.works.SyncDatabaseWorker2;
import com.google.android.material.button.MaterialButton;
import timber.log.Timber;
import com.thabit.driver.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

public class LoginActivity extends BaseActivity2 implements View.OnClickListener, AuthCallback {

    /**
     * Intent extra key read in onCreate. When its value is true, a successful login ends through
     * finishWithCredentials instead of finishAccountSetup.
     */
    private static final String PARAM_CONFIRMCREDENTIALS = "confirmCredentials";

    // The authentication token returned by the server

    private String authToken;

    // The account name entered in the login field
    private String username;

    // For keeping the password when verifying the user
    private String password;

    /**
     * Progress dialog shared by handleLogin and authenticateWithSession. It is built on first use
     * and shown again on later attempts, so the dismiss calls in every task callback act on this
     * one instance.
     */
    private MaterialDialog loadingDialog;

    // The account manager
    private AccountManager accountManager;

    /**
     * Holds the latest form login request so that either dialog's cancel listener can stop it.
     */
    private AsyncCallTask<User> authenticationTask;

    /**
     * Replaced each time fetchDriverProfile runs; the task loads the profile for the current
     * authToken.
     */
    private AsyncCallTask<Driver> getDriverProfileTask;

    //The views

    private EditText countryText;
    private MaterialButton btLogin;
    private EditText passwordText;

    private AutoCompleteTextView loginText;
    private MaterialButton btnChangeDmsAccount;
    /**
     * Counts taps on the logo image. It is reset to zero in onCreate, in onResume, at every login
     * attempt and after the tap that switches the server mode.
     */
    private int appVersionClickCount;
    /**
     * Decides whether handleLogin reads the username and password from the form. Every call to
     * handleLogin in this class sets it to EMAIL first.
     */
    public AuthType authType = AuthType.EMAIL;

    /**
     * If set, the login only confirms the user's credentials and returns
     * the result to the caller.
     */

    private Boolean confirmCredentials = Boolean.FALSE;

    // Whether the password is currently shown in plain text
    boolean passwordVisible = false;

    /**
     * Switches between live, QA and staging servers after more than ten taps.
     */
    private void cycleServerMode(View view) {
        // Starting from 0, taps one to ten only raise the count. The eleventh tap makes it 11,
        // which passes the check, resets the count to 0 and switches the mode.
        appVersionClickCount++;
        if (appVersionClickCount > 10) {
            appVersionClickCount = 0;
            Integer currentMode = AppPreferences.getServerMode();
            // Modes rotate 1 to 2, 2 to 3 and 3 back to 1. Any other stored value is kept and
            // matches no case, so no message is shown, but the server config is still refreshed
            // below.
            int newMode = (currentMode == 1 || currentMode == 2) ? currentMode + 1 : (currentMode == 3) ? 1 : currentMode;
            switch (newMode) {
                case 1:
                    AppPreferences.setServerMode(1);
                    ToastUtils.showMessage(LoginActivity.this, R.string.live_mode);
                    break;
                case 2:
                    AppPreferences.setServerMode(2);
                    ToastUtils.showMessage(LoginActivity.this, R.string.qa_mode);
                    break;
                case 3:
                    AppPreferences.setServerMode(3);
                    ToastUtils.showMessage(LoginActivity.this, R.string.staging_mode);
                    break;
            }
            // Runs after any switch, so the app rebuilds its server settings from the mode just
            // stored.
            App.getInstance().refreshServerConfig();
        }
    }

    /**
     * Reached from the phone verification dialog. Unlike the driver OTP path, it sets the
     * GENERATE_OTP flag. Its result comes back under request code 9004, which only shows the
     * verified-phone message and does not sign in.
     */
    private void openOtpScreen(User user, MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
        Intent otpScreenIntent = new Intent(LoginActivity.this, OTPScreen.class);
        otpScreenIntent.putExtra("user", user);
        otpScreenIntent.putExtra("GENERATE_OTP", true);
        startActivityForResult(otpScreenIntent, 9004);
    }

    /**
     * Closes the dialog, then creates the driver profile for the user the server reported, through
     * fetchDriverForUser.
     */
    private void confirmExistingAccount(User user, MaterialDialog dialog, DialogAction action) {
        dialog.dismiss();
        fetchDriverForUser(user);
    }

    /**
     * True when both the login field and the password field hold text. The login button state and
     * both keyboard shortcuts depend on it.
     */
    private boolean isInputValid() {
        return !TextUtils.isEmpty(loginText.getText()) && (!TextUtils.isEmpty(passwordText.getText()) ||
                !TextUtils.isEmpty(passwordText.getText()));
    }

    /**
     * Shown when the server asks for a driver OTP but reports the user as not activated. The
     * dialog only informs, and the login stops there.
     */
    private void showActivatedUserDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(LoginActivity.this);
        builder.title(getString(R.string.info));
        builder.content(getString(R.string.activated_user_message));
        builder.positiveText(R.string.ok);
        builder.canceledOnTouchOutside(false);
        builder.titleColor(ContextCompat.getColor(Objects.requireNonNull(getApplicationContext()), R.color.text_color));
        builder.titleGravity(GravityEnum.CENTER);
        builder.onPositive((dialog, action) -> {
            dialog.dismiss();
        });
        builder.onNegative((dialog, action) -> {
            dialog.dismiss();
        });
        builder.positiveColor(Color.parseColor("#2e3359"));
        builder.negativeColor(Color.parseColor("#2e3359"));
        builder.build().show();
    }

    private void showPhoneVerificationDialog(User user) {
        // The password from the last form login is put on the user before the user goes to the OTP
        // screen, so the serialized user carries it.
        user.setPassword(password);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(LoginActivity.this);
        builder.title(getString(R.string.info));
        builder.content(user.getMessage());
        builder.positiveText(R.string.verify);
        builder.negativeText(R.string.cancel);
        builder.canceledOnTouchOutside(false);
        builder.titleColor(ContextCompat.getColor(Objects.requireNonNull(getApplicationContext()), R.color.text_color));
        builder.titleGravity(GravityEnum.CENTER);
        builder.onPositive((dialog, action) -> {
            openOtpScreen(user, dialog, action);
        });
        builder.onNegative(((dialog, action) -> {
            dialog.dismiss();
        }));
        builder.positiveColor(Color.parseColor("#2e3359"));
        builder.negativeColor(Color.parseColor("#2e3359"));
        builder.build().show();
    }

    private void showMobileVerifiedDialog(String phone) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(LoginActivity.this);
        builder.title(getString(R.string.info));
        // The phone number fills the placeholder of the success string through String.format.
        builder.content(String.format(getString(R.string.mobile_verified_success), phone));
        builder.positiveText(R.string.ok);
        builder.canceledOnTouchOutside(false);
        builder.titleColor(ContextCompat.getColor(Objects.requireNonNull(getApplicationContext()), R.color.text_color));
        builder.titleGravity(GravityEnum.CENTER);
        builder.onPositive(((dialog, action) -> {
            dialog.dismiss();
        }));
        builder.positiveColor(Color.parseColor("#2e3359"));
        builder.negativeColor(Color.parseColor("#2e3359"));
        builder.build().show();
    }

    /**
     * Shown when the server raises CustomerNotFoundException. OK goes on to create a profile for
     * the user carried by that exception; Cancel only closes the dialog.
     */
    private void showUserExistsDialog(User user) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(LoginActivity.this);
        builder.title(getString(R.string.user_exits));
        builder.content(R.string.do_you_want_this_account);
        builder.positiveText(R.string.ok);
        builder.negativeText(android.R.string.cancel);
        builder.onPositive((dialog, action) -> confirmExistingAccount(user, dialog, action));
        builder.onNegative((dialog, action) -> {
            dialog.dismiss();
        });
        builder.build().show();
    }

    /**
     * The text watcher calls this after every edit of either field, so the button always follows
     * isInputValid.
     */
    private void updateLoginButtonState() {
        boolean enable = isInputValid();
        btLogin.setEnabled(enable);
    }


    /**
     * Account task whose per-account work returns an empty list. saveAccountCredentials runs it
     * right after an account is added.
     */
    private static class AccountUsersTask extends RetryingAccountTask<List<User>> {

        AccountUsersTask(Context context) {
            super(context);
        }

        @Override
        protected List<User> callWithAccount(Account account) {
            return Collections.emptyList();
        }
    }

    private boolean onPasswordKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter starts a login, so a single press does not fire once on down
        // and again on up. Returning true consumes the key; with invalid input the event passes on
        // to normal handling.
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                keyCode == KeyEvent.KEYCODE_ENTER) {
            if (isInputValid()) {
                authType = AuthType.EMAIL;
                handleLogin(null);
                return true;
            }
        }
        return false;
    }

    private boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event) {
        // Same rule for the soft keyboard's Done action. Other actions, or Done with an empty
        // field, return false.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (isInputValid()) {
                authType = AuthType.EMAIL;
                handleLogin(null);
                return true;
            }
        }
        return false;
    }

    private void saveAccountCredentials(String accountPassword, Account account) {
        final Bundle authTokenDataBundle = new Bundle();
        // The token, plus the current time in milliseconds as a string under sessionTimeout,
        // become the account's user data when the account is added.
        authTokenDataBundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);
        authTokenDataBundle.putString("sessionTimeout", String.valueOf(System.currentTimeMillis()));
        accountManager.addAccountExplicitly(account, accountPassword, authTokenDataBundle);
        try {
            // Runs synchronously on the calling thread. An IOException is logged and any other
            // failure prints its stack trace; neither stops the caller.
            new AccountUsersTask(this).call();
        } catch (IOException e) {
            Timber.e(e, "Exception loading users");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when a registration, password recovery or OTP screen returns a user that already holds
     * a session id.
     */
    private void authenticateWithSession(User user) {
        if (loadingDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.login_activity_authenticating);
            builder.progress(true, 0);
            builder.progressIndeterminateStyle(false);
            builder.cancelable(true);
            builder.cancelListener(di -> onAuthDialogCancelled(di));
            loadingDialog = builder.show();
        } else {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
        // The return value is a signal. FALSE means the user had no session id. null means the
        // profile was saved and the account added. Only the null case finishes the setup in
        // onSuccess.
        new AsyncCallTask<Boolean>(this) {
            @Override
            public Boolean call() throws IOException, JSONException {
                password = user.getPassword();
                username = user.getEmail();
                authToken = user.getSessionId();
                // The token is stored even when it is null, which clears any earlier token before
                // the early return.
                AppPreferences.setAuthToken(authToken);
                if (authToken == null) return Boolean.FALSE;
                Driver driver = apiClient.getDriverProfileWithToken(authToken);
                AppPreferences.saveDriver(driver);
                try {
                    // The photo download runs as its own task. The listed exceptions, including
                    // one raised by a null driver, are swallowed, so the account is still created.
                    downloadProfilePhoto(driver.getImageId());
                } catch (NullPointerException | NetworkOnMainThreadException | NumberFormatException e) {

                }
                // The account name is the user's email, and the type is the same fixed account
                // type used for every account built in this class.
                Account account = new Account(username, "com.thabit.driver");
                saveAccountCredentials(password, account);
                return null;
            }

            // Only an account that was made finishes the setup, with the user's email and password.
            @Override
            protected void onSuccess(Boolean result) {
                if (result == null) finishAccountSetup(user.getEmail(), user.getPassword());
            }

            // onFinally runs after both success and failure, so the dialog is closed in either case.
            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                loadingDialog.dismiss();
            }

        }.execute();
    }

    /**
     * Called from onCreate before the form is built. It clears the stored token, and it deletes
     * cached order and history rows only when PermissionUtils reports that the permissions are
     * granted.
     */
    private void clearStaleData() {
        try {
            AppPreferences.setAuthToken(null);
            if (PermissionUtils.hasPermissions(getApplicationContext())) {
                AbstractOrderItem.deleteAll();
                AbstractHistoryItem.deleteAll();
            }
        } catch (NullPointerException ignored) {

        }
    }

    private void fetchDriverForUser(User user) {
        // This method runs after the user accepts the user-exists dialog. The new account uses the
        // username and password fields from the latest login, not values from the user object. The
        // created driver's session id then replaces this token.
        authToken = user.getSessionId();
        new CreateProfileTask(this, apiClient, user) {
            @Override
            protected void onSuccess(Driver driver) {
                super.onSuccess(driver);
                if (driver != null) {
                    AppPreferences.saveDriver(driver);
                    authToken = driver.getSessionId();
                    Account account = new Account(username, "com.thabit.driver");
                    saveAccountCredentials(password, account);
                    handleAuthResult(true);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Server errors show their own message; any other failure is reported as a lost
                // connection.
                if (e instanceof RequestException) {
                    RequestException exception = (RequestException) e;
                    ToastUtils.showMessage(LoginActivity.this, exception.getMessage());
                } else {
                    ToastUtils.showMessage(LoginActivity.this, R.string.no_internet_con);
                }
            }
        }.executeWithProgress();
    }

    /**
     * Second step of a form login, run once authToken is known. It loads the profile and its photo
     * with that token.
     */
    private void fetchDriverProfile() {
        getDriverProfileTask = new AsyncCallTask<Driver>(this) {

            @Override
            public Driver call() throws Exception {
                // A NullPointerException, such as one from a null profile, becomes a null result.
                // onSuccess reports a null result as a missing profile.
                try {
                    Driver driver = apiClient.getDriverProfileWithToken(authToken);
                    driver.setPhoto(apiClient.getProfilePhoto(driver.getImageId()));
                    return driver;
                } catch (NullPointerException e) {
                    return null;
                }
            }

            @Override
            protected void onSuccess(Driver driver) throws Exception {
                super.onSuccess(driver);
                loadingDialog.dismiss();
                if (driver != null) {
                    // The fetched profile does not hold the session, so the login token is copied
                    // onto it before the profile is saved.
                    driver.setSessionId(authToken);
                    AppPreferences.saveDriver(driver);
                    Account account = new Account(username, "com.thabit.driver");
                    saveAccountCredentials(password, account);
                    handleAuthResult(true);
                } else {
                    ToastUtils.showMessage(LoginActivity.this, "Driver profile not found! Please contact administrator.");
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                loadingDialog.dismiss();
                // Same mapping as the login task: HTTP 401 becomes the invalid-credentials
                // message. Other errors show their own message here instead of being logged.
                if (e instanceof CustomerNotFoundException) {
                    CustomerNotFoundException exception = (CustomerNotFoundException) e;
                    showUserExistsDialog(exception.getUser());
                } else if (e instanceof RequestException) {
                    RequestException exception = (RequestException) e;
                    if (exception.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        ToastUtils.showMessage(LoginActivity.this, R.string.invalid_login_or_password);
                    } else {
                        ToastUtils.showMessage(LoginActivity.this, exception.getMessage());
                    }
                } else {
                    ToastUtils.showMessage(LoginActivity.this, e.getMessage());
                }
            }
        };
        getDriverProfileTask.execute();
    }

    private void downloadProfilePhoto(final Long photoId) {
        // The request runs only for a non-null, non-zero id; an id of null or 0 skips it. The
        // downloaded content is passed only to the base onSuccess.
        if (photoId != null && photoId != 0L) {
            AsyncCallTask<String> downloadPictureTask = new AsyncCallTask<String>(this) {

                @Override
                public String call() throws Exception {
                    return profileApiClient.getProfilePhoto(photoId);
                }

                @Override
                protected void onSuccess(String content) throws Exception {
                    super.onSuccess(content);
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    if (e instanceof UnknownHostException) {

                    } else {
                    }
                }
            };
            downloadPictureTask.execute();
        }
    }

    private List<String> getGoogleAccountNames() {
        // Names of the Google accounts on the device, offered as suggestions in the login field.
        // The list is empty when there are none.
        final Account[] accounts = accountManager.getAccountsByType("com.google");
        final List<String> strList = new ArrayList<>(accounts.length);
        for (Account account : accounts) {
            strList.add(account.name);
        }
        return strList;
    }

    private void onAuthDialogCancelled(DialogInterface dialog) {
        // Cancel listener of the dialog built in authenticateWithSession. It cancels whatever task
        // authenticationTask holds, if there is one.
        if (null != authenticationTask) authenticationTask.cancel(true);
    }

    private void onLoginDialogCancelled(DialogInterface dialog) {
        // Cancel listener of the form login dialog; it stops the pending login request when one
        // exists.
        if (null != authenticationTask) authenticationTask.cancel(true);
    }

    public void handleAuthResult(boolean result) {
        // Push registration is refreshed for every result, including a failed one. On success,
        // confirmCredentials decides the outcome: false returns the full account to the caller,
        // true returns only a confirmation.
        MyGcmListenerService.updateRegistration();
        if (result) {
            if (!confirmCredentials) {
                finishAccountSetup(username, password);
            } else {
                finishWithCredentials(true);
            }
        } else {
            ToastUtils.showMessage(this, R.string.invalid_login_or_password);
        }
    }

    /**
     * Validates the form, shows progress, requests a token, then branches on the code the server
     * returns. The view argument is not read, so the keyboard handlers pass null.
     */
    public void handleLogin(View view) {
        try {
            // The stored token is cleared first, so a token from before does not carry into this
            // attempt.
            AppPreferences.setAuthToken(null);
            appVersionClickCount = 0;
            if (authType == AuthType.EMAIL) {
                username = loginText.getText().toString();
                String passwordLocal = passwordText.getText().toString();
                // At least four characters are needed. "abc" shows the length message and stops;
                // "abcd" continues. The check runs before the password field is written, so a
                // rejected value never replaces the last accepted one.
                if (passwordLocal.length() < 4) {
                    ToastUtils.showMessage(this, R.string.min_pwd_length);
                    return;
                }
                password = passwordLocal;
            }
            if (loadingDialog == null) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.content(R.string.login_activity_authenticating);
                builder.widgetColor(ContextCompat.getColor(this, R.color.price_color));
                builder.progress(true, 0);
                builder.progressIndeterminateStyle(false);
                builder.cancelable(true);
                builder.cancelListener(di -> onLoginDialogCancelled(di));
                loadingDialog = builder.show();
            } else {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
            // The new task replaces any earlier one in the field, so cancelling the dialog reaches
            // only the latest request.
            authenticationTask = new AsyncCallTask<User>(this) {

                @Override
                public User call() throws Exception {
                    return apiClient.getAuthTokenWithUser(username, password);
                }

                @Override
                public void onSuccess(User user) throws IOException, JSONException {
                    // The password is attached so that later steps, the OTP screens and account
                    // creation, can read it from the user.
                    user.setPassword(password);
                    // Phone validation case: the session is stored, and the user is asked to
                    // verify the phone.
                    if (user.getCode().equalsIgnoreCase("phone_validation_required")) {
                        loadingDialog.dismiss();
                        authToken = user.getSessionId();
                        AppPreferences.setAuthToken(authToken);
                        showPhoneVerificationDialog(user);
                    } else if (user.getCode().equalsIgnoreCase("otp_driver_required")) {
                        loadingDialog.dismiss();
                        if (!user.isActivated()) {
                            showActivatedUserDialog();
                        } else {
                            Intent otpScreenIntent = new Intent(LoginActivity.this, OTPScreen.class);
                            otpScreenIntent.putExtra("user", user);
                            startActivityForResult(otpScreenIntent, 9005);
                        }
                    } else {
                        // Any other code: a session id leads on to loading the profile, and no
                        // session id counts as a failed login. In the first case the dialog stays
                        // open until fetchDriverProfile dismisses it.
                        if (user.getSessionId() != null) {
                            authToken = user.getSessionId();
                            AppPreferences.setAuthToken(authToken);
                            fetchDriverProfile();
                        } else {
                            loadingDialog.dismiss();
                            handleAuthResult(false);
                        }
                    }
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    loadingDialog.dismiss();
                    if (e instanceof CustomerNotFoundException) {
                        CustomerNotFoundException exception = (CustomerNotFoundException) e;
                        showUserExistsDialog(exception.getUser());
                    } else if (e instanceof RequestException) {
                        RequestException exception = (RequestException) e;
                        // HTTP 401 means wrong credentials. An IOException is shown as no
                        // connection. Other errors fail the login when AccountUtils judges them
                        // unauthorized, and otherwise show the wrong-user message.
                        if (exception.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            ToastUtils.showMessage(LoginActivity.this, R.string.invalid_login_or_password);
                        } else {
                            ToastUtils.showMessage(LoginActivity.this, exception.getMessage());
                        }
                    } else {
                        Timber.e(e, "Exception requesting authenticated user");
                        if (e instanceof IOException) {
                            ToastUtils.showMessage(LoginActivity.this, R.string.no_internet_con);
                        } else {
                            if (AccountUtils.isUnauthorized(e)) {
                                handleAuthResult(false);
                            } else {
                                ToastUtils.showMessage(LoginActivity.this, R.string.marketplace_wrong_user);
                            }
                        }
                    }
                }

            };
            authenticationTask.execute();
        } catch (NullPointerException | SecurityException e) {
            Timber.d("Service Exception ==> " + e.fillInStackTrace());
        }
    }

    /*
     * Stores the password and returns the confirm credentials result
     * to the caller.
     *
     * @param result the confirmCredentials result.
     */

    protected void finishWithCredentials(boolean result) {
        final Account account = new Account(username, "com.thabit.driver");
        // The account for the current username receives the password from this login before the
        // result is returned.
        accountManager.setPassword(account, password);
        final Intent intent = new Intent();
        intent.putExtra(AccountManager.KEY_BOOLEAN_RESULT, result);
        intent.putExtra(AccountManager.KEY_AUTHTOKEN, authToken);
        intent.putExtra("sessionTimeout", String.valueOf(System.currentTimeMillis()));
        // The authenticator result and the activity result carry the same extras.
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        finish();
    }

    /*
     * Called when the authentication process completes. Returns the account
     * to the caller and schedules the database sync.
     */

    protected void finishAccountSetup(String username, String password) {
        final Intent intent = new Intent();
        // The account name comes from the parameter, while the token comes from the authToken
        // field.
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, username);
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.thabit.driver");
        intent.putExtra(AccountManager.KEY_AUTHTOKEN, authToken);
        intent.putExtra("sessionTimeout", String.valueOf(System.currentTimeMillis()));
        setAccountAuthenticatorResult(intent.getExtras());
        setResult(RESULT_OK, intent);
        // The database sync is scheduled before the activity closes.
        SyncDatabaseWorker2.schedule(this.getApplicationContext());
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The keyboard is hidden whichever screen returned.
        PermissionUtils.hideKeyboard(loginText);
        try {
            // Codes 2 and 3 come from the registration and recovery screens started in onClick,
            // and 4 is handled the same way. Only an OK result that carries data signs the user
            // in.
            if (requestCode == 3 || requestCode == 2 || requestCode == 4) {
                if (resultCode == RESULT_OK && data != null) {
                    User user = (User) data.getSerializableExtra("user");
                    authenticateWithSession(user);
                }
            } else if (requestCode == 9004) {
                User user = (User) data.getSerializableExtra("user");
                String phone = user.getPhone();
                showMobileVerifiedDialog(phone);
            } else if (requestCode == 9005) {
                User user = (User) data.getSerializableExtra("user");
                authenticateWithSession(user);
            }
        } catch (NullPointerException ignored) {

        }
    }

    @Override
    public void onClick(View v) {
        PermissionUtils.hideKeyboard(v);
        // Login, register and forgot-password share this listener. Register clears the token
        // before opening the wizard under request 2; forgot-password uses request 3.
        switch (v.getId()) {
            case R.id.btLogin:
                authType = AuthType.EMAIL;
                handleLogin(v);
                break;
            case R.id.tvRegister:
                AppPreferences.setAuthToken(null);
                PermissionUtils.hideKeyboard(loginText);
                Intent registrationIntent = new Intent(this, RegistrationWizard.class);
                startActivityForResult(registrationIntent, 2);
                break;
            case R.id.tv_forgotP:
                Intent recoveryIntent = new Intent(this, RecoverPasswordActivity.class);
                startActivityForResult(recoveryIntent, 3);
                break;
        }
    }

    /**
     * Called when the activity is first created. Clears stale data and
     * sets up the login form.
     */

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // permitAll turns off every thread policy check, so blocking calls on the UI thread are
        // not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.login);
        // Runs before the views are set up, so each new login screen starts without a stored
        // token.
        clearStaleData();
        final ViewFinder vf = new ViewFinder(this);
        accountManager = AccountManager.get(this);
        AppPreferences.setLoggedIn(false);
        ImageView version = vf.find(R.id.imageView);
        Button tvRegister = vf.find(R.id.tvRegister);
        loginText = vf.find(R.id.et_login);
        passwordText = vf.find(R.id.et_password);
        TextView forgotP = vf.find(R.id.tv_forgotP);
        tvRegister.setVisibility(View.GONE);
        btLogin = vf.find(R.id.btLogin);
        // Stays disabled until the text watcher finds both fields filled.
        btLogin.setEnabled(false);
        btLogin.setOnClickListener(this);
        tvRegister.setVisibility(View.VISIBLE);
        tvRegister.setOnClickListener(this);
        final Intent intent = getIntent();
        // The caller may pass a username and the confirmCredentials flag. Missing extras leave
        // null and false.
        username = intent.getStringExtra("username");
        confirmCredentials = intent.getBooleanExtra(PARAM_CONFIRMCREDENTIALS, false);
        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateLoginButtonState();
            }
        };
        loginText.addTextChangedListener(watcher);
        passwordText.addTextChangedListener(watcher);
        passwordText.setOnKeyListener((v, keyCode, event) -> onPasswordKey(v, keyCode, event));
        passwordText.setOnEditorActionListener((v, actionId, event) -> onPasswordEditorAction(v, actionId, event));
        // Index 2 of getCompoundDrawables is the right-hand drawable. With a right edge at 1000
        // and a 60-pixel icon, an up event at raw x 950 toggles visibility and swaps the icon,
        // while one at 900 falls through to normal handling.
        passwordText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (motionEvent.getRawX() >= (passwordText.getRight() - passwordText.getCompoundDrawables()[2].getBounds().width())) {
                        if (passwordVisible) {
                            passwordText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_icon, 0, R.drawable.ic_password_hide, 0);
                            passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                            passwordVisible = false;
                        } else {
                            passwordText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.password_icon, 0, R.drawable.ic_password_show, 0);
                            passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                            passwordVisible = true;
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        // Google account names on the device become suggestions for the login field.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, getGoogleAccountNames());
        loginText.setAdapter(adapter);
        forgotP.setOnClickListener(this);
        PermissionUtils.hideKeyboard(loginText);
        TextView wingText = vf.find(R.id.tvWing);
        FontUtils.applyFont("fonts/Roboto-Regular.ttf", wingText);
        appVersionClickCount = 0;
        // Each tap on the logo image counts toward the server mode switch.
        version.setOnClickListener(this::cycleServerMode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        appVersionClickCount = 0;
        try {
            // If a token is stored and an account with a stored password exists, the screen closes
            // at once with that account and skips the form. A NullPointerException along the way
            // leaves the form open.
            String authToken = AppPreferences.getAuthToken();
            if (null != authToken && !TextUtils.isEmpty(authToken)) {
                Account account = AccountUtils.getAccount(this);
                if (null != account && !TextUtils.isEmpty(account.name)) {
                    final String accountPassword = AccountManager.get(this).getPassword(account);
                    if (!TextUtils.isEmpty(accountPassword)) {
                        finishAccountSetup(account.name, accountPassword);
                    }
                }
            }
        } catch (NullPointerException ignored) {

        }
    }

    @Override
    public void startActivity(Intent intent) {
        // ACTION_VIEW intents get the browsable category, so only activities that accept that
        // category can open them.
        if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        }
        super.startActivity(intent);
    }
}
