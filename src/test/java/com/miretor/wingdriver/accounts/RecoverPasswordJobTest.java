/*
 * Drives the password-recovery screen from end to end under Robolectric, with the stub server
 * answering its requests. open() follows the login screen's forgot-password click to the activity
 * it starts and builds that activity from the same intent. submit() types an email, presses send
 * and drains the main looper. One test checks three things: an incomplete address leaves send
 * disabled, a known address brings up the confirmation dialog and records a reset request carrying
 * that address, and the dialog's button finishes the screen. The other checks that an unknown
 * address shows the server's message in a snackbar and that the screen stays open for a retry.
 */
package com.miretor.wingdriver.accounts;

import static android.os.Looper.getMainLooper;
import static com.miretor.wingdriver.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.miretor.wingdriver.StubServerRule;
import com.thabit.driver.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Password recovery, reached from the login screen's "forgot password".
 */
@RunWith(RobolectricTestRunner.class)
public class RecoverPasswordJobTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own stub server and an
     * empty list of recorded requests.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    private RecoverPasswordActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forgotP).performClick();
        // The login screen starts recovery for a result, so the intent is taken from the
        // for-result queue; building the screen from it passes on whatever extras it carries.
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(RecoverPasswordActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RecoverPasswordActivity.class, intent).setup().get();
    }

    private static void submit(RecoverPasswordActivity screen, String email) {
        ((EditText) screen.findViewById(R.id.et_code)).setText(email);
        screen.findViewById(R.id.btn_register).performClick();
        // Runs the work the click posted to the main looper before the caller checks anything; a
        // server reply that arrives later still needs await.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void aKnownEmailGetsTheResetLinkAndOkCloses() throws Exception {
        RecoverPasswordActivity screen = open();
        View send = screen.findViewById(R.id.btn_register);
        ((EditText) screen.findViewById(R.id.et_code)).setText("driver@");
        // An address with nothing after the at sign keeps send disabled, so the screen checks the
        // input before any request can go out.
        assertFalse(send.isEnabled());

        submit(screen, "driver@example.com");
        // The reply can come after the looper was drained, so the test polls for the dialog
        // instead of asserting at once.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.check_email_reset_password),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The send's request is the last one recorded; its body is stored as JSON text, so it is
        // parsed a second time to read the email field.
        JSONObject last = stub.server.requests().get(stub.server.requests().size() - 1);
        assertEquals("/api/v1/user/password/request-reset", last.getString("path"));
        assertEquals("driver@example.com", new JSONObject(last.getString("body")).getString("email"));

        // The neutral button is the one the dialog offers for closing; pressing it and draining
        // the looper must leave the activity finishing.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anUnknownEmailShowsTheServersMessageAndCanBeRetried() {
        RecoverPasswordActivity screen = open();
        submit(screen, "nobody@example.com");
        await(() -> snackbarText(screen) != null);
        assertEquals("No account with the email nobody@example.com", snackbarText(screen));
        // A refusal leaves the screen open, and the second submit on the same instance shows that
        // a corrected address still gets through to the dialog.
        assertFalse(screen.isFinishing());

        submit(screen, "driver@example.com");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    /**
     * Looks the snackbar's text up in the decor view; null means no snackbar is showing, which is
     * what the wait in the unknown-address test polls on.
     */
    static String snackbarText(android.app.Activity screen) {
        TextView text = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
