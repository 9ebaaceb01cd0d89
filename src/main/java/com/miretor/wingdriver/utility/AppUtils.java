package com.miretor.wingdriver.utility;

import android.content.pm.PackageManager;

import com.miretor.wingdriver.App;

/**
 * Facts about the installed app.
 */
public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The version code of the installed package, or 0 when the package manager can't tell.
     */
    public static Long getAppVersionCode() {
        try {
            return (long) App.getAppContext().getPackageManager()
                    .getPackageInfo(App.getAppContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
    }
}
