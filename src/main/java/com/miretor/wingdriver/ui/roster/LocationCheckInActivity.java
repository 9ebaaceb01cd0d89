/*
 * Checks the driver in at their current position. onCreate wires Done to checkIn, then either
 * looks up the position at once or first asks for fine location and, when that is granted, runs
 * findLocation from onRequestPermissionsResult. Each fix passes through onLocationChanged, which
 * stores it in the shared location and address fields, shows its coordinates and then a geocoded
 * address line. checkIn sends the latest pair and closes the screen with RESULT_OK on success.
 * Without permission or a fix, location stays null and Done only shows a toast.
 */
package com.miretor.wingdriver.ui.roster;

import android.Manifest;
import android.accounts.Account;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.utility.AccountTask;
import com.miretor.wingdriver.utility.AsyncCallTask;
import com.miretor.wingdriver.utility.ToastUtils;
import com.thabit.driver.R;

import java.util.List;
import java.util.Locale;

/**
 * Checks the driver in where they stand: shows their current position's address and, on Done,
 * sends position and address to the server. A successful check-in returns RESULT_OK.
 */
public class LocationCheckInActivity extends BaseActivity2 implements LocationListener {

    /**
     * Request code matched in onRequestPermissionsResult, so only the answer to this request
     * starts the position lookup.
     */
    private static final int REQUEST_LOCATION = 1;

    @BindView(R.id.cv_address)
    CardView cv_address;
    @BindView(R.id.tv_address_map)
    TextView tv_address_map;
    @BindView(R.id.btn_done_address)
    Button btn_done_address;

    /**
     * Null until the first fix arrives; checkIn refuses to send while it is null.
     */
    private Location location;
    /**
     * Always the text for the current location: its coordinates at first, replaced by a geocoded
     * address line when one is found.
     */
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_check_in);
        ButterKnife.bind(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.check_in_location);
        btn_done_address.setOnClickListener(v -> checkIn());
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            findLocation();
        } else {
            // If the driver denies it, nothing asks again; the screen stays without a position and
            // Done reports it as not available.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the permission dialog is interrupted, so the length is
        // checked before index 0 is read.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            findLocation();
        }
    }

    /**
     * Takes the last known position, and asks for a fresh one when there is none.
     */
    @SuppressLint("MissingPermission")
    private void findLocation() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The first enabled provider, in the list's order, that has a stored fix wins, however
        // old; age and accuracy are not compared.
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                onLocationChanged(last);
                return;
            }
        }
        // One single update per enabled provider; each one that answers calls onLocationChanged,
        // so a later fix replaces an earlier one.
        for (String provider : manager.getProviders(true)) {
            manager.requestSingleUpdate(provider, this, null);
        }
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
        // Locale.US keeps the decimal point a dot whatever the device language, e.g. 24.7136,
        // 46.6753 gives "24.713600, 46.675300".
        address = String.format(Locale.US, "%.6f, %.6f", location.getLatitude(), location.getLongitude());
        tv_address_map.setText(address);
        new AsyncCallTask<String>(this) {
            @Override
            public String call() throws Exception {
                List<Address> found = new Geocoder(context, Locale.getDefault()).getFromLocation(newLocation.getLatitude(), newLocation.getLongitude(), 1);
                return found == null || found.isEmpty() ? null : found.get(0).getAddressLine(0);
            }

            @Override
            protected void onSuccess(String line) {
                // Reference comparison: the line is used only if no newer fix arrived during the
                // lookup, so a late result cannot label a newer position; when nothing is found
                // the coordinates stay.
                if (line != null && newLocation == location) {
                    address = line;
                    tv_address_map.setText(line);
                }
            }
        }.execute();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private void checkIn() {
        if (location == null) {
            ToastUtils.showMessage(this, R.string.location_not_available);
            return;
        }
        // Locals fix the pair at the moment of the tap, so a fix arriving while the request runs
        // does not change what is sent.
        Location at = location;
        String text = address;
        new AccountTask<Boolean>(this) {
            @Override
            protected Boolean runInBackground(Account account) throws Exception {
                return apiClient.updateDutyStatusByLocation(at, text);
            }

            @Override
            protected void onSuccess(Boolean done) {
                if (done) {
                    ToastUtils.showMessage(LocationCheckInActivity.this, R.string.checked_in);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtils.showError(LocationCheckInActivity.this, R.string.error);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                showRequestError(e);
            }
        }.execute();
    }

    /**
     * removeUpdates cancels single updates still pending from findLocation, so the destroyed
     * activity is not called back with a late fix.
     */
    @Override
    protected void onDestroy() {
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }
}
