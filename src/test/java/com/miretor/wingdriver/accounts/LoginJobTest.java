/*
 * Runs the app's start, login and logout against the stub server under Robolectric. startLogin
 * builds MainActivity and takes the login screen it starts for a result, type fills in the two
 * fields, and await runs the main looper until the background calls have posted back. Robolectric
 * doesn't pass results between activities, so returnToMain and receiveResult hand each finished
 * screen's result to the one that started it. The seeded accounts pick the branch: a plain driver,
 * a driver who needs an OTP, a user with no driver profile, a wrong password.
 */
package com.miretor.wingdriver.accounts;

import static com.miretor.wingdriver.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.StubServerRule;
import com.miretor.wingdriver.accounts.registration.OTPScreen;
import com.miretor.wingdriver.data.client.WingService;
import com.miretor.wingdriver.ui.main.MainActivity;
import com.miretor.wingdriver.ui.nav.MainNavFragment;
import com.miretor.wingdriver.utility.AppPreferences;
import com.thabit.driver.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/**
 * The start, the login with its branches, and the logout, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private ActivityController<MainActivity> main;

    /**
     * Starts the app from its launcher and returns the login screen it opens.
     */
    private LoginActivity startLogin() {
        // With nobody logged in, setup brings MainActivity to the point where it starts the login
        // screen for a result.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent login = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // the same start stays on the list of all starts, where the logout looks for its own
        shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Built from the very intent the main screen started, so the login gets its extras.
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    private static void type(Activity screen, String login, String password) {
        ((EditText) screen.findViewById(R.id.et_login)).setText(login);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
    }

    private static Account[] accounts() {
        return AccountManager.get(RuntimeEnvironment.getApplication()).getAccountsByType("com.thabit.driver");
    }

    /** Hands the login's result back to the main screen, as the system does when it finishes. */
    private void returnToMain(Activity login) {
        // receiveResult finds the request code by the intent, so an intent naming the same
        // component as the one started is enough.
        shadowOf(main.get()).receiveResult(new Intent(main.get(), LoginActivity.class),
                shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    @Test
    public void goodCredentialsLogInAndOpenTheMainScreen() {
        LoginActivity login = startLogin();
        type(login, "driver@example.com", "secret123");
        login.findViewById(R.id.btLogin).performClick();
        // The login screen finishes itself once the server accepts and the driver is stored.
        await(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("driver@example.com", AppPreferences.getDriver().getEmail());
        // BigDecimal equality counts the scale, so the seeded bonus must come back as 150.1 with
        // one decimal place.
        assertEquals(new BigDecimal("150.1"), AppPreferences.getDriver().getBonus());
        assertNotNull(AppPreferences.getAuthToken());
        assertEquals("driver@example.com", accounts()[0].name);

        returnToMain(login);
        // The drawer fragment appears only after the main screen has taken the login's result and
        // loaded.
        await(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.nav_drawer) instanceof MainNavFragment);
        // The marketplace settings are fetched and stored as part of the login.
        assertTrue(AppPreferences.getSettings().getOrderTransfer());
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void wrongPasswordSaysSoAndEmptyFieldKeepsLoginDisabled() {
        LoginActivity login = startLogin();
        View button = login.findViewById(R.id.btLogin);
        type(login, "driver@example.com", "");
        // The button follows the fields as they change: an empty password keeps it disabled, and
        // any text enables it.
        assertFalse(button.isEnabled());

        type(login, "driver@example.com", "wrong-password");
        assertTrue(button.isEnabled());
        button.performClick();
        // The failure shows only as a toast; nothing is stored and no account is made.
        await(() -> login.getString(R.string.invalid_login_or_password).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(AppPreferences.getDriver());
        assertEquals(0, accounts().length);
    }

    /**
     * Kept between verifyOtp and the test so it can be handed back as the request the result
     * answers.
     */
    private Intent otpIntent;

    /** Logs in as the driver who needs an OTP and enters the right code on the OTP screen. */
    private OTPScreen verifyOtp(LoginActivity login) {
        type(login, "otp.driver@example.com", "secret123");
        login.findViewById(R.id.btLogin).performClick();
        // The OTP screen is started only after the server answers the login, so the test waits for
        // it.
        await(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        otpIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(OTPScreen.class.getName(), otpIntent.getComponent().getClassName());

        OTPScreen otp = Robolectric.buildActivity(OTPScreen.class, otpIntent).setup().get();
        ((EditText) otp.findViewById(R.id.otp_view)).setText("1234");
        otp.findViewById(R.id.btnSubmit).performClick();
        await(otp::isFinishing);
        // The result code the login screen expects back from a passed OTP check.
        assertEquals(9005, shadowOf(otp).getResultCode());
        return otp;
    }

    @Test
    public void otpDriverLogsInThroughTheOtpScreen() {
        LoginActivity login = startLogin();
        OTPScreen otp = verifyOtp(login);
        // With the OTP result the login screen finishes the login and closes.
        shadowOf(login).receiveResult(otpIntent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        await(login::isFinishing);
        assertEquals("otp.driver@example.com", AppPreferences.getDriver().getEmail());
    }

    @Test
    public void otpLoginThatLosesTheServerMakesNoAccount() {
        LoginActivity login = startLogin();
        OTPScreen otp = verifyOtp(login);
        // The server goes away after the code was accepted but before the login uses the result,
        // so the calls that follow fail.
        stub.server.stop();
        shadowOf(login).receiveResult(otpIntent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        // The progress dialog closes on the failure; the screen stays open and no account is
        // added.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertEquals(0, accounts().length);
    }

    @Test
    public void userWithoutDriverProfileCanCreateOne() {
        LoginActivity login = startLogin();
        type(login, "customer@example.com", "secret123");
        login.findViewById(R.id.btLogin).performClick();
        // A user without a driver profile gets a dialog with the user_exits title; its positive
        // button creates the profile and completes the login.
        await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && login.getString(R.string.user_exits).equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        await(login::isFinishing);
        assertEquals("customer@example.com", AppPreferences.getDriver().getEmail());
        assertEquals(1, accounts().length);
    }

    @Test
    public void elevenTapsOnTheLogoSwitchTheServer() {
        LoginActivity login = startLogin();
        // Exactly eleven taps switch the server mode; the test expects mode 2 and the QA toast.
        for (int i = 0; i < 11; i++) login.findViewById(R.id.imageView).performClick();
        assertEquals(Integer.valueOf(2), AppPreferences.getServerMode());
        assertEquals(login.getString(R.string.qa_mode), ShadowToast.getTextOfLatestToast());
        // the API address is now the QA setting's, no longer the test server's
        assertEquals(login.getString(R.string.api_url_qa) + "/x", WingService.getRequestBuilder("/x").build().url().toString());
    }

    @Test
    public void logoutForgetsTheDriverAndStartsAnew() throws Exception {
        LoginActivity login = startLogin();
        type(login, "driver@example.com", "secret123");
        login.findViewById(R.id.btLogin).performClick();
        await(login::isFinishing);
        returnToMain(login);
        await(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.nav_drawer) instanceof MainNavFragment);
        String token = AppPreferences.getAuthToken();
        // the home's lists load first: the server hears nothing new for half a second
        long quietSince = System.currentTimeMillis();
        int heard = stub.server.requests().size();
        // Ends only after 500 ms with no new request: with requests at 0 and 300 ms the loop runs
        // until about 800 ms, so the logout request is the last one heard.
        while (System.currentTimeMillis() - quietSince < 500) {
            // A condition that already holds makes await run a single looper pass and return.
            await(() -> true);
            if (stub.server.requests().size() != heard) {
                heard = stub.server.requests().size();
                quietSince = System.currentTimeMillis();
            }
        }

        main.get().findViewById(R.id.logout).performClick();
        await(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        // The logout starts the main screen again, from where the login begins anew.
        assertEquals(MainActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(AppPreferences.getAuthToken());
        assertNull(AppPreferences.getDriver());
        assertEquals(0, accounts().length);
        // the server no longer takes the old token
        JSONObject last = stub.server.requests().get(stub.server.requests().size() - 1);
        // The last request must be the logout, so the server has revoked the token.
        assertEquals("/api/v1/logout", last.getString("path"));
        // Puts the old token back in the preferences to ask the server with it directly.
        AppPreferences.setAuthToken(token);
        try {
            ((com.miretor.wingdriver.App) RuntimeEnvironment.getApplication()).getComponent().userService().getOrder(1001L);
            throw new AssertionError("old token still works");
        } catch (com.miretor.wingdriver.data.client.RequestException e) {
            // 401 shows the server refuses the token, not just that the app forgot it.
            assertEquals(401, e.getStatus());
        }
    }
}
