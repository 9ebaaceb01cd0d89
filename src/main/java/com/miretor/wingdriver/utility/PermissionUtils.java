package com.miretor.wingdriver.utility;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.miretor.wingdriver.App;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.io.IOException;

/**
 * Permission checks and small helpers the screens share.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * The marketplace this app serves.
     */
    public static Long getMarketplaceId() {
        return Constants.MARKETPLACE_ID;
    }

    /**
     * Whether the app holds the camera and storage permissions it works with.
     */
    public static boolean hasPermissions(Context context) {
        for (String permission : new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the device has a connected network now.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) App.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A content URI (through the app's FileProvider, authority "<package>.fileprovider") of a new
     * empty image file in the cache, for the camera to write into (Android 7 and later).
     */
    public static Uri createImageUri(Context context) {
        File file = newCameraFile(context);
        return file == null ? null : FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * A file URI of a new empty image file in the cache, for the camera to write into (before
     * Android 7).
     */
    public static Uri createImageFileUri() {
        File file = newCameraFile(App.getAppContext());
        return file == null ? null : Uri.fromFile(file);
    }

    private static File newCameraFile(Context context) {
        File dir = new File(context.getCacheDir(), "images");
        if (!dir.isDirectory() && !dir.mkdirs()) return null;
        try {
            return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * An amount as money text with two decimals, e.g. 12.5 as "12.50".
     */
    public static String formatAmount(Number amount) {
        return new BigDecimal(String.valueOf(amount)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Plain text made safe for Html.fromHtml, its line breaks kept.
     */
    public static String toHtml(String text) {
        return TextUtils.htmlEncode(text).replace("\n", "<br>");
    }

    /**
     * Whether the device's location service (GPS or network) is switched on.
     */
    public static boolean isLocationAvailable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
