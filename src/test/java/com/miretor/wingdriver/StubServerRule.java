package com.miretor.wingdriver;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miretor.stub.StubServer;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.data.client.WingService;
import com.miretor.wingdriver.db.DbHelper;
import com.miretor.wingdriver.utility.AppPreferences;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Starts the server replacement in-process on a free port, seeded from stubs/server/seed.json,
 * and points the app's API address at it; stops it after the test.
 */
public class StubServerRule extends ExternalResource {

    public StubServer server;

    @Override
    protected void before() throws Throwable {
        // the local store's helper is static and outlives a test: each test starts with it empty
        SQLiteDatabase db = DbHelper.db();
        try (Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null)) {
            while (tables.moveToNext()) db.delete(tables.getString(0), null, null);
        }
        server = StubServer.start(0, "stubs/server/seed.json");
        WingService.setBaseUrl(server.baseUrl());
    }

    @Override
    protected void after() {
        server.stop();
        // the screens of one test (never destroyed) must not hear the events of the next
        try {
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Leaves the app as a login of the seeded driver does: token, driver, Android account and the
     * marketplace settings stored.
     */
    public void logIn() throws Exception {
        String token = server.issueToken("driver@example.com");
        AppPreferences.setAuthToken(token);
        UserService userService = ((App) RuntimeEnvironment.getApplication()).getComponent().userService();
        AppPreferences.saveDriver(userService.getDriverProfileWithToken(token));
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("driver@example.com", "com.thabit.driver"), "secret123", null);
        AppPreferences.setSettings(userService.getMarketplaceSettings());
    }

    /**
     * Runs the main looper until the condition holds: background tasks post their results there.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(getMainLooper()).idle();
    }
}
