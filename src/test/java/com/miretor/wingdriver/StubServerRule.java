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

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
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
            // the file provider keeps the folders of the first test that used it; each test has its own
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A change made to the seed before a server is started on it. */
    public interface SeedChange {
        void apply(JSONObject seed) throws Exception;
    }

    /**
     * Replaces the server with one seeded from the seed as the change leaves it: data the seed
     * doesn't hold, such as an order without a package.
     */
    public void reseed(SeedChange change) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8"));
        change.apply(seed);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
        server.stop();
        server = StubServer.start(0, file.getPath());
        WingService.setBaseUrl(server.baseUrl());
    }

    /** The seed's order (or job) of the id. */
    public static JSONObject order(JSONObject seed, long id) throws Exception {
        JSONArray orders = seed.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getLong("id") == id) return orders.getJSONObject(i);
        }
        throw new IllegalArgumentException("No order " + id);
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
