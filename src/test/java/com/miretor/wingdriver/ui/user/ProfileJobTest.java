/*
 * Robolectric tests of the driver's profile screen and its three tabs, run against the stub
 * server. Before each test, the driver is logged in and the home screen is built until its drawer
 * fragment is attached. The helpers then open the profile from the drawer, find views by tab
 * class, await dialogs and pick rows of list dialogs by name. They read the stub's request log to
 * tell whether a request went out. The tests cover edits that the server stores, checks made on
 * the device and server refusals, a profile whose load failed, leaving the profile before it
 * loads, and an expired token.
 */
package com.miretor.wingdriver.ui.user;

import static android.os.Looper.getMainLooper;
import static com.miretor.wingdriver.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.miretor.wingdriver.StubServerRule;
import com.miretor.wingdriver.data.SelectItem;
import com.miretor.wingdriver.data.client.WingService;
import com.miretor.wingdriver.ui.CountryListActivity;
import com.miretor.wingdriver.ui.ProfileActivity;
import com.miretor.wingdriver.ui.main.MainActivity;
import com.miretor.wingdriver.ui.nav.MainNavFragment;
import com.miretor.wingdriver.utility.AppPreferences;
import com.squareup.picasso.PicassoProvider;
import com.thabit.driver.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The driver's profile, opened from the drawer: personal info, documents and vehicle tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private ProfileActivity profile;

    private MainActivity main;

    @Before
    public void logIn() throws Exception {
        // Picasso takes its context from this provider, and Robolectric does not set it up by
        // itself; without it the tabs' image loading would have no context.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.thabit.driver.com.squareup.picasso");
        stub.logIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer fragment is attached after setup returns, so the menu is not used before it
        // is there.
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.nav_drawer) instanceof MainNavFragment);
    }

    /** The drawer's profile item, and the start of the profile screen it asks for. */
    private Intent profileIntent() {
        ((NavigationView) main.findViewById(R.id.mainNav)).getMenu().performIdentifierAction(R.id.menu_profile, 0);
        // Runs the tasks posted within the next 300 ms of looper time, so the start of the profile
        // screen that the menu item asks for has happened.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The profile screen, opened from the drawer, once its tabs have loaded. */
    private void openProfile() {
        profile = Robolectric.buildActivity(ProfileActivity.class, profileIntent()).setup().get();
        // Each tab shows pb_loading while its request runs; all three must be hidden before a test
        // reads or edits fields.
        await(() -> !view(PersonalInfoFragment.class, R.id.pb_loading).isShown()
                && !view(VehicleFragment.class, R.id.pb_loading).isShown() && !view(DocumentsFragment.class, R.id.pb_loading).isShown());
    }

    private Fragment tab(Class<? extends Fragment> type) {
        // Returns the first fragment of the given type that is attached to the profile; if there
        // is none, the test fails at once instead of on a null view.
        for (Fragment f : profile.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        throw new AssertionError("no tab " + type);
    }

    private View view(Class<? extends Fragment> tab, int id) {
        return tab(tab).getView().findViewById(id);
    }

    private void click(Class<? extends Fragment> tab, int id) {
        view(tab, id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private String text(Class<? extends Fragment> tab, int id) {
        return ((TextView) view(tab, id)).getText().toString();
    }

    private static <T extends Dialog> T dialog(Class<T> type) {
        // Both conditions are needed: an earlier dialog that was dismissed is still the latest
        // until a new one shows.
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static ListView list() {
        // The list dialog fills its rows from a request, so the test waits for a non-empty
        // adapter.
        ListView list = dialog(MaterialDialog.class).getCustomView().findViewById(android.R.id.list);
        await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /**
     * Returns the index of the first row whose SelectItem name equals the given name; position and
     * row use it to click or inspect that row.
     */
    private static int position(String name) {
        int row = 0;
        while (!((SelectItem) list().getAdapter().getItem(row)).getName().equals(name)) row++;
        return row;
    }

    private static View row(String name) {
        // Builds a fresh row view from the adapter, which is enough to read its radio button
        // state.
        return list().getAdapter().getView(position(name), null, list());
    }

    private static void pick(String name) {
        // The click reaches the list's item listener as a tap at that position, and the looper
        // runs so the choice shows in the tab.
        list().performItemClick(row(name), position(name), 0);
        shadowOf(getMainLooper()).idle();
    }

    private String lastPath() {
        // The path of the most recent request the stub received, used to see which call was made
        // last.
        return stub.server.requests().get(stub.server.requests().size() - 1).optString("path");
    }

    /** The documents tab's photo, picked from the device's pictures. */
    private void pickPhoto() throws Exception {
        // Granting storage first lets the photo button go straight to its source dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(DocumentsFragment.class, R.id.yourPhotoButton);
        MaterialDialog source = dialog(MaterialDialog.class);
        // The dialog's recycler is laid out by hand so that a holder exists for position 0, the
        // first source offered.
        source.getRecyclerView().measure(0, 0);
        source.getRecyclerView().layout(0, 0, 400, 400);
        source.getRecyclerView().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        // A real 40×30 PNG file is handed back as the result of the pick intent, so the tab has a
        // picture to read and upload.
        File file = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void theDriverEditsEachTabAndTheServerKeepsIt() throws Exception {
        openProfile();
        assertEquals("Omar", text(PersonalInfoFragment.class, R.id.et_first_name));
        // The number is shown without a country code; after Saudi Arabia is chosen, the server
        // stores +966500000001.
        assertEquals("500000001", text(PersonalInfoFragment.class, R.id.et_phone));
        ((EditText) view(PersonalInfoFragment.class, R.id.et_last_name)).setText("Haddad-Saleh");
        click(PersonalInfoFragment.class, R.id.etPhoneCode);
        Intent countries = shadowOf(profile).getNextStartedActivity();
        CountryListActivity list = Robolectric.buildActivity(CountryListActivity.class, countries).setup().get();
        ListView rows = list.findViewById(android.R.id.list);
        int saudi = 0;
        while (!rows.getAdapter().getItem(saudi).toString().startsWith("Saudi Arabia")) saudi++;
        rows.performItemClick(null, saudi, 0);
        // Hands the country list's result and data back to the profile, as if that screen had
        // finished.
        shadowOf(profile).receiveResult(countries, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        click(PersonalInfoFragment.class, R.id.btnSave);
        await(() -> profile.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Haddad-Saleh", stub.server.driver().getString("last_name"));
        assertEquals("+966500000001", stub.server.driver().getString("phone"));

        assertEquals("Hiace", text(VehicleFragment.class, R.id.tvModel));
        click(VehicleFragment.class, R.id.layoutColor);
        // The stored colour, White, is shown checked when the picker opens.
        assertTrue(((CompoundButton) row("White").findViewById(R.id.rb_selected)).isChecked());
        pick("Silver");
        ((EditText) view(VehicleFragment.class, R.id.etRegistrationNumber)).setText("DXB B 777");
        // The earlier success toast of the personal tab would satisfy the await below, so the
        // toasts are cleared first.
        ShadowToast.reset();
        click(VehicleFragment.class, R.id.btnSave);
        await(() -> profile.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject vehicle = stub.server.driver().getJSONObject("vehicle");
        assertEquals("DXB B 777", vehicle.getString("plate_number"));
        assertEquals("silver", vehicle.getJSONObject("color").getString("code"));

        pickPhoto();
        // The save may only run after the upload; the last request going to /api/v1/file/ marks
        // that point.
        await(() -> !view(DocumentsFragment.class, R.id.pb_loading).isShown() && lastPath().startsWith("/api/v1/file/"));
        ShadowToast.reset();
        click(DocumentsFragment.class, R.id.btnSave);
        await(() -> profile.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject driver = stub.server.driver();
        // The seed's image id is 1, so a different id means the upload produced a new file, and
        // photo is built from that id.
        assertNotEquals(1, driver.getLong("image_id"));
        assertEquals("/api/v1/file/get/" + driver.getLong("image_id"), driver.getString("photo"));
    }

    @Test
    public void checksAndServerRefusalsLeaveTheProfileAsItWas() throws Exception {
        openProfile();
        // Counted after loading, so any save request made by the checks below would raise the
        // count.
        int requests = stub.server.requests().size();
        // After these two toggles no language is chosen, and the save is refused on the device.
        click(PersonalInfoFragment.class, R.id.chbArabic);
        click(PersonalInfoFragment.class, R.id.chbEnglish);
        click(PersonalInfoFragment.class, R.id.btnSave);
        assertEquals(profile.getString(R.string.pls_choose_language), ShadowToast.getTextOfLatestToast());
        click(VehicleFragment.class, R.id.layoutMake);
        pick("Nissan");
        // Choosing a make clears the model, so the vehicle save is refused with the select-model
        // message.
        assertEquals("", text(VehicleFragment.class, R.id.tvModel));
        click(VehicleFragment.class, R.id.btnSave);
        assertEquals(profile.getString(R.string.pls_select_model), ShadowToast.getTextOfLatestToast());
        // The single request since loading is the references load for the make picker, so neither
        // refused save reached the server.
        assertEquals("/api/v1/references", lastPath());
        assertEquals(requests + 1, stub.server.requests().size());

        // English is chosen again so the device checks pass, and the refusal that follows comes
        // from the server.
        click(PersonalInfoFragment.class, R.id.chbEnglish);
        ((EditText) view(PersonalInfoFragment.class, R.id.et_email)).setText("otp.driver@example.com");
        click(PersonalInfoFragment.class, R.id.btnSave);
        await(() -> "The email otp.driver@example.com is already in use".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the server still holds the driver's own email.
        assertEquals("driver@example.com", stub.server.driver().getString("email"));
    }

    @Test
    public void aProfileThatCouldNotLoadTakesTapsWithoutClosing() throws Exception {
        // Nothing listens on port 1, so every tab's load fails; the real address is restored
        // afterwards so that any later request could reach the stub.
        WingService.setBaseUrl("http://127.0.0.1:1");
        openProfile();
        WingService.setBaseUrl(stub.server.baseUrl());
        click(VehicleFragment.class, R.id.layoutRegistrationYear);
        int requests = stub.server.requests().size();
        pickPhoto();
        settle();
        // The taps, including a photo pick on a profile that never loaded, send no request, and
        // the test ends without the activity having failed.
        assertEquals(requests, stub.server.requests().size());
    }

    @Test
    public void leavingTheProfileBeforeItLoadsLeavesTheAppRunning() {
        Intent intent = profileIntent();
        // the server answers only once the driver has gone back
        synchronized (stub.server) {
            // The screen is built and destroyed while the server is held, so its load requests are
            // answered only after destroy; settle then lets those answers arrive.
            Robolectric.buildActivity(ProfileActivity.class, intent).setup().pause().stop().destroy();
        }
        settle();
    }

    /** Lets the requests of the steps so far be answered and their results reach the screens. */
    private static void settle() {
        // No condition marks when late answers have arrived, so the test runs the main looper for
        // a fixed 1.5 s of wall time.
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void anExpiredSessionLogsTheDriverOut() {
        // The stub does not accept this token. The profile's load is refused, which clears the
        // stored driver, starts the home screen and removes the Android account.
        AppPreferences.setAuthToken("expired");
        openProfile();
        await(() -> AppPreferences.getDriver() == null && shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, AccountManager.get(profile).getAccountsByType("com.thabit.driver").length);
    }
}
