package com.miretor.wingdriver;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the app-wide instance and context.
 */
public class App extends Application {

    private static App instance;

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
    }
}
