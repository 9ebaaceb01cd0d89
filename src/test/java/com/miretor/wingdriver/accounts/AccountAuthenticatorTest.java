/*
 * Binds the authenticator service as the system would and calls getAuthToken on its binder
 * interface from a separate thread, taking the answer through a response stub. The stub server
 * records every request, so logins counts calls to the authenticate path and tells a renewed token
 * from a reused one. Each test first sets up the account: either a stored password with a token
 * close to expiry, or no usable password.
 */
package com.miretor.wingdriver.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.StubServerRule;
import com.miretor.wingdriver.utility.AppPreferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The driver's Android account: the system binds AccountAuthenticatorService and asks its
 * authenticator for a token.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountAuthenticatorTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private final Account account = new Account("driver@example.com", "com.thabit.driver");
    private AccountManager manager;
    private IAccountAuthenticator authenticator;

    @Before
    public void bind() {
        // Granted before the account manager is used on the shadowed application.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        manager = AccountManager.get(RuntimeEnvironment.getApplication());
        // onBind gives the service's binder; asInterface wraps it in the interface the system
        // calls through.
        authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.buildService(AccountAuthenticatorService.class).create().get().onBind(new Intent()));
    }

    /** Asks for a token from a binder thread, as AccountManager does. */
    private Bundle getAuthToken() throws Exception {
        AtomicReference<Bundle> result = new AtomicReference<>();
        // The token arrives through onResult; if it is never called, result stays null and so does
        // the returned bundle.
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            @Override public void onResult(Bundle value) { result.set(value); }
            @Override public void onRequestContinued() { }
            @Override public void onError(int code, String message) { throw new AssertionError(message); }
        };
        Thread binder = new Thread(() -> {
            try {
                authenticator.getAuthToken(response, account, "com.thabit.driver", new Bundle());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        binder.start();
        // Waits for the call to end so result is read only after it.
        binder.join();
        return result.get();
    }

    private int logins() throws Exception {
        int n = 0;
        // Only requests to the authenticate path count; other requests the test makes, such as the
        // profile call, don't.
        for (JSONObject r : stub.server.requests()) if (r.getString("path").equals("/api/v1/driver/authenticate")) n++;
        return n;
    }

    private static String tokenExpiringIn(long seconds) throws Exception {
        String payload = new JSONObject().put("sub", "driver@example.com")
                .put("exp", System.currentTimeMillis() / 1000 + seconds).toString();
        // Three dot-separated parts with the payload encoded URL-safe without padding or line
        // breaks; exp is seconds since the epoch, so 30 * 60 gives a token that runs out half an
        // hour from now.
        return "e30." + Base64.encodeToString(payload.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".sig";
    }

    @Test
    public void aTokenNearItsExpiryIsRenewedWithTheStoredPasswordThenReused() throws Exception {
        manager.addAccountExplicitly(account, "secret123", null);
        // Thirty minutes left is close enough to expiry that the first call logs in again with the
        // stored password.
        manager.setAuthToken(account, "com.thabit.driver", tokenExpiringIn(30 * 60));

        Bundle first = getAuthToken();
        String token = first.getString(AccountManager.KEY_AUTHTOKEN);
        // Exactly one login: the token was renewed once, and the new token is stored in the
        // preferences and in the account manager alike.
        assertEquals(1, logins());
        assertEquals(token, AppPreferences.getAuthToken());
        assertEquals(token, manager.peekAuthToken(account, "com.thabit.driver"));
        assertEquals("driver@example.com", first.getString(AccountManager.KEY_ACCOUNT_NAME));
        // the server takes the new token
        assertNotNull(((App) RuntimeEnvironment.getApplication()).getComponent().userService().getProfile());

        // The second call hands back the same token with no further login, since the renewed one
        // is far from expiry.
        assertEquals(token, getAuthToken().getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals(1, logins());
    }

    @Test
    public void withoutAWorkingPasswordTheDriverIsSentToTheLogin() throws Exception {
        // No password is stored, so nothing can be renewed.
        manager.addAccountExplicitly(account, null, null);
        Intent login = getAuthToken().getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Without a password the authenticator doesn't call the server at all.
        assertEquals(0, logins());

        // A password the server refuses: one login is tried, no token comes back, and the answer
        // is again the intent of the login screen.
        manager.setPassword(account, "changed-on-the-web");
        Bundle refused = getAuthToken();
        assertNull(refused.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals(LoginActivity.class.getName(),
                ((Intent) refused.getParcelable(AccountManager.KEY_INTENT)).getComponent().getClassName());
        assertEquals(1, logins());
    }
}
