package com.miretor.wingdriver;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import androidx.work.Configuration;

import com.miretor.wingdriver.data.client.WingService;
import com.miretor.wingdriver.utility.AppPreferences;
import com.thabit.driver.R;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

/**
 * The application: holds the app-wide instance, its Dagger component and the API address of the
 * current server mode. WorkManager is set up on first use with the default configuration.
 */
public class App extends Application implements Configuration.Provider {

    private static App instance;

    private AppComponent component;

    private static PhoneNumberUtil phoneNumberUtil;

    public static App getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        component = DaggerAppComponent.create();
        refreshServerConfig();
    }

    /**
     * The phone number library, loaded on first use.
     */
    public static synchronized PhoneNumberUtil getPhoneNumberUtil() {
        if (phoneNumberUtil == null) phoneNumberUtil = PhoneNumberUtil.createInstance(getAppContext());
        return phoneNumberUtil;
    }

    public AppComponent getComponent() {
        return component;
    }

    /**
     * Points the API services at the address of the stored server mode: 1 live, 2 QA, 3 staging.
     */
    public void refreshServerConfig() {
        int mode = AppPreferences.getServerMode();
        WingService.setBaseUrl(getString(mode == 2 ? R.string.api_url_qa : mode == 3 ? R.string.api_url_staging : R.string.api_url_live));
    }

    public String getDeviceUuid() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public String getProjectId() {
        return getString(R.string.push_project_id);
    }
}
