package com.miretor.wingdriver.utility;

import android.app.Activity;
import android.content.Intent;

import com.thabit.driver.R;

/**
 * Hands the driver over to other apps: the share sheet and the legacy driver app.
 */
public final class AppIntents {

    private AppIntents() {
    }

    /**
     * Shares a link to this app's store page.
     */
    public static void shareApp(Activity activity) {
        String link = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text, link));
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.menu_share)));
    }

    /**
     * Opens the legacy driver app (its package is the legacy_app_package setting) when it is
     * installed.
     */
    public static void openLegacyApp(Activity activity) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getString(R.string.legacy_app_package));
        if (launch == null) {
            ToastUtils.showMessage(activity, R.string.legacy_app_not_installed);
        } else {
            activity.startActivity(launch);
        }
    }
}
