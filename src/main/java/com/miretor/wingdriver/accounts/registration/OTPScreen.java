/*
 * Screen where the user types a one-time code, which is checked through userService; the outcome
 * goes back to the caller as a result code or leads to the registration success screen. onCreate
 * reads userId, the phone number, a GENERATE_OTP flag and an optional serialized User from the
 * launching intent, and wires the submit button to verifyOtp. The userId, user and otpView fields
 * are shared between onCreate and the background tasks. Each service call runs in an
 * AsyncCallTask, and its outcome is handled in onSuccess or onException.
 */
package com.miretor.wingdriver.accounts.registration;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.miretor.wingdriver.accounts.RegistrationSuccessActivity;
import com.miretor.wingdriver.data.User;
import com.miretor.wingdriver.ui.base.UserServiceActivity;
import com.miretor.wingdriver.ui.delivery.DeliveryCallback;
import com.miretor.wingdriver.utility.AsyncCallTask;
import com.miretor.wingdriver.utility.ToastUtils;
import com.google.android.material.button.MaterialButton;
import com.thabit.driver.R;

import in.aabhasjindal.otptextview.OtpTextView;

public class OTPScreen extends UserServiceActivity {

    MaterialButton submitButton;
    OtpTextView otpView;
    TextView verificationText;
    /**
     * Zero means no id was received; verifyOtp stops with an error toast while it stays zero.
     */
    int userId = 0;
    User user;
    String userPhone="";
    /**
     * Taken from the GENERATE_OTP extra; when true, onCreate calls requestOtp once.
     */
    boolean generateOtp = false;
    private DeliveryCallback callback;
    private View view;


    /**
     * Calls userService.generateOtp for the current userId in the background. The Boolean it
     * returns is not checked, so only an exception gives the user feedback, as an error toast.
     */
    private void requestOtp() {
        new AsyncCallTask<Boolean>(this) {
            @Override
            public Boolean call() throws Exception {
                return userService.generateOtp(userId);
            }

            @Override
            protected void onSuccess(Boolean result) throws Exception {
                super.onSuccess(result);

            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                Log.d("Exception", "" + e.getMessage());
                ToastUtils.showError(OTPScreen.this, "Execption "+e.getMessage());
            }
        }.execute();

    }

    private void verifyOtp() {
        if (userId == 0) {
            ToastUtils.showError(this, "UserId not found!");
            return;
        }
        // A User whose code is "otp_driver_required" (any letter case) sends the stored email and
        // password together with the typed code to getAuthTokenWithOTP. Every other case,
        // including a null user, uses OTPVerification with userId instead.
        if (user != null && user.getCode().equalsIgnoreCase("otp_driver_required")){
            new AsyncCallTask<User>(this) {
                @Override
                public User call() throws Exception {
                    return userService.getAuthTokenWithOTP(user.getEmail(),user.getPassword(),otpView.getOTP());
                }                @Override
                protected void onSuccess(User user) throws Exception {
                    super.onSuccess(user);
                    if (user != null) {

                        Intent intent = new Intent();
                        // The onSuccess parameter hides the user field, so OTPScreen.this.user is
                        // needed here; the extra carries the User from the intent, not the User
                        // returned by the call.
                        intent.putExtra("user",OTPScreen.this.user);
                        OTPScreen.this.setResult(9005,intent);
                        OTPScreen.this.finish();

                    }
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    ToastUtils.showError(OTPScreen.this, "Execption "+e.getMessage());
                }
            }.execute();


        }else {
            new AsyncCallTask<Boolean>(this) {
                @Override
                public Boolean call() throws Exception {
                    return userService.OTPVerification(userId, otpView.getOTP());
                }

                @Override
                protected void onSuccess(Boolean result) throws Exception {
                    super.onSuccess(result);
                    // A false result keeps the screen open and shows the invalid-code message, so
                    // the user can try again.
                    if (result) {
                        if (user!=null) {
                            // Maps the User's code to a result: "phone_validation_required" gives
                            // 9004, "otp_driver_required" gives 9005 (both with the user
                            // attached), and any other code gives RESULT_OK with no data.
                            if (user.getCode().equalsIgnoreCase("phone_validation_required")){
                                Intent intent = new Intent();
                                intent.putExtra("user",user);
                                OTPScreen.this.setResult(9004,intent);
                                OTPScreen.this.finish();
                            }else if (user.getCode().equalsIgnoreCase("otp_driver_required")){
                                Intent intent = new Intent();
                                intent.putExtra("user",user);
                                OTPScreen.this.setResult(9005,intent);
                                OTPScreen.this.finish();
                            }else {
                                OTPScreen.this.setResult(RESULT_OK);
                                OTPScreen.this.finish();
                            }

                        }else {
                            // Without a User this screen starts RegistrationSuccessActivity but
                            // does not finish, so it stays on the back stack.
                            Intent intent = new Intent(OTPScreen.this, RegistrationSuccessActivity.class);
                            OTPScreen.this.startActivity(intent);
                        }

                    }else {
                        ToastUtils.showError(OTPScreen.this, OTPScreen.this.getString(R.string.invalid_otp));
                    }




                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    ToastUtils.showError(OTPScreen.this, "Execption "+e.getMessage());
                }
            }.execute();
        }

    }

    @Override
    public void onCreate (final Bundle bundle){
        super.onCreate(bundle);
        setContentView(R.layout.otp_authentication_on_signin);
        androidx.appcompat.app.ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setTitle(R.string.phone_verification);
        }
        submitButton = findViewById(R.id.btnSubmit);
        verificationText=findViewById(R.id.otpText);
        otpView = findViewById(R.id.otp_view);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks the service call when no digits have been entered.
                if (TextUtils.isEmpty(otpView.getOTP())) {
                    ToastUtils.showError(OTPScreen.this, getString(R.string.otp_view_empty));
                } else {
                    verifyOtp();

                }
            }
        });
        // Any NullPointerException while reading these extras resets userId to 0, and verification
        // is then refused.
        try {
            userId = getIntent().getIntExtra("userId", 0);
            userPhone=getIntent().getStringExtra("USER_PHONE");
            generateOtp=getIntent().getBooleanExtra("GENERATE_OTP",false);
            verificationText.setText(String.format(getString(R.string.verification_code_on_registered_mobile_address),userPhone));
        } catch (NullPointerException e) {
            userId = 0;
        }
        // A serialized user in the intent overrides the plain extras
        try {
            // With no "user" extra the cast yields null, and user.getId() throws; the catch leaves
            // user null and keeps the values read above.
            user =(User) getIntent().getSerializableExtra("user");
            userId=user.getId();
            userPhone=user.getPhone();
            verificationText.setText(String.format(getString(R.string.verification_code_on_registered_mobile_address),userPhone));
        } catch (NullPointerException e) {
            user = null;
        }
        // Runs after both extra blocks, so the request uses the final userId, including one taken
        // from the serialized User.
        if (generateOtp){
            requestOtp();
        }



    }

    /**
     * Both lifecycle overrides only call through to the superclass.
     */
    @Override
    public void onPause () {
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
    }
}
