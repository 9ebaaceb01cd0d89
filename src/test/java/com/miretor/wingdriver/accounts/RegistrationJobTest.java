/*
 * Walks a driver's registration through the real screens under Robolectric, with the stub server
 * behind them. openWizard follows the login screen's register button into the wizard and keeps its
 * controller, so a test can recreate it. The helpers act on whichever step fragment fills the
 * content frame: they answer date pickers, list dialogs and the image-source chooser, and they
 * hand back gallery or camera pictures, waiting for the upload each one sends. The fill helpers
 * must run in step order, personal, then documents, then vehicle, because each step's save moves
 * the wizard on. The tests cover four paths: a signup through the OTP and success screens, checked
 * afterwards through UserService; the checks and server refusals that hold a step back; cancelled
 * captures and a capture that outlives a recreation; and how the country list and pickers fill the
 * fields and the signup body.
 */
package com.miretor.wingdriver.accounts;

import static android.os.Looper.getMainLooper;
import static com.miretor.wingdriver.StubServerRule.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.App;
import com.miretor.wingdriver.StubServerRule;
import com.miretor.wingdriver.accounts.registration.DocumentsStepFragment;
import com.miretor.wingdriver.accounts.registration.OTPScreen;
import com.miretor.wingdriver.accounts.registration.PersonalInfoFragment;
import com.miretor.wingdriver.accounts.registration.VehicleStepFragment;
import com.miretor.wingdriver.data.Driver;
import com.miretor.wingdriver.data.SelectItem;
import com.miretor.wingdriver.ui.CountryListActivity;
import com.miretor.wingdriver.data.client.UserService;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registration, from the login screen's register button through the wizard's steps, the signup,
 * the phone OTP and the success screen.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobTest {

    /**
     * A new rule per test instance, so each test starts from the stub server's seeded data and an
     * empty request log.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Kept beside the activity so a test can recreate the wizard; after a recreate, wizard must be
     * reassigned from the controller, as the camera test does.
     */
    private ActivityController<RegistrationWizard> controller;
    private RegistrationWizard wizard;

    @Before
    public void openWizard() {
        // Picasso's provider is registered by hand under the app's authority, so Picasso is ready
        // when the steps load the chosen pictures.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.thabit.driver.com.squareup.picasso");
        // Storage access is granted up front so picking from the gallery goes straight to the
        // picker; camera permission is granted only in the test that uses it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvRegister).performClick();
        // Register starts the wizard with a plain start, unlike recovery, so the intent is read
        // from the ordinary started-activity queue.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(RegistrationWizard.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(RegistrationWizard.class, intent).setup();
        wizard = controller.get();
    }

    /**
     * The current step is the fragment in the content frame; each successful save replaces it, so
     * the tests compare its type to tell whether the wizard moved on.
     */
    private Fragment step() {
        return wizard.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Searches the whole activity, so it reaches both the step's views and the wizard's own
     * buttons, then drains the looper so the click's effects are in place.
     */
    private void click(int id) {
        wizard.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Looks only inside the current step's view, so the field must belong to that step; otherwise
     * findViewById gives null and setText throws.
     */
    private void type(int id, String text) {
        ((EditText) step().getView().findViewById(id)).setText(text);
    }

    private static <T extends Dialog> T dialog(Class<T> type) {
        // A dialog of the same type that was shown earlier can still be the latest one, so the
        // wait also requires it to be showing before it is returned.
        await(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return type.cast(ShadowDialog.getLatestDialog());
    }

    private static void confirmDate() {
        // Accepts the date the picker opens on; no test sets a particular date.
        dialog(DatePickerDialog.class).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** The list of the dialog on top, once its rows are there. */
    private static ListView list() {
        ListView list = dialog(MaterialDialog.class).getCustomView().findViewById(android.R.id.list);
        // The rows can arrive after the dialog is shown, so callers get the list only once it has
        // at least one row.
        await(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static List<String> rows() {
        ListView list = list();
        List<String> names = new ArrayList<>();
        // Each adapter item is a SelectItem, and the names come back in adapter order, which the
        // tests compare against fixed lists.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((SelectItem) list.getAdapter().getItem(i)).getName());
        return names;
    }

    private static void pick(String name) {
        ListView list = list();
        // The name must be in the list, since a missing one gives -1; the view passed is the
        // adapter's own view for that row, so the item-click handler gets a real row view.
        int row = rows().indexOf(name);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        shadowOf(getMainLooper()).idle();
    }

    /** Taps the image, chooses the source at the position in the list and returns the start it makes. */
    private Intent chooseSource(int id, int choice, String action) {
        click(id);
        MaterialDialog source = dialog(MaterialDialog.class);
        // In the chooser, position 0 is the gallery and position 1 the camera, as attachPicture
        // and openCamera use them; the positive button confirms the choice.
        source.setSelectedIndex(choice);
        source.getActionButton(DialogAction.POSITIVE).performClick();
        Intent start = shadowOf(wizard).getNextStartedActivity();
        // The action shows which source the chooser started: ACTION_OPEN_DOCUMENT for the gallery
        // and ACTION_IMAGE_CAPTURE for the camera.
        assertEquals(action, start.getAction());
        return start;
    }

    /** Taps the image, chooses the gallery and hands back a picture. */
    private void attachPicture(int id) throws Exception {
        Intent pick = chooseSource(id, 0, Intent.ACTION_OPEN_DOCUMENT);
        File file = File.createTempFile("pic", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 40 by 30 PNG is written so the wizard has a decodable picture behind the
            // returned URI.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The request count taken before the result lets the wait below tell that this picture's
        // upload was sent.
        int uploads = stub.server.requests().size();
        shadowOf(wizard).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Waits for a new request and for the loading indicator to be hidden, so the next action
        // never runs while the upload is in progress.
        await(() -> stub.server.requests().size() > uploads && !wizard.findViewById(R.id.pb_loading).isShown());
    }

    /** Taps the image, chooses the camera and returns the camera's start. */
    private Intent openCamera(int id) {
        return chooseSource(id, 1, MediaStore.ACTION_IMAGE_CAPTURE);
    }

    /** Whether the country spinner has put its phone code in; frames pass so that it lays out. */
    private boolean phoneCodeShown() {
        // Moves the main looper on by 20 ms so posted layout and spinner work runs before the
        // field is read; await calls this repeatedly, so time advances on every poll.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        return ((EditText) wizard.findViewById(R.id.etPhoneCode)).length() > 0;
    }

    private void fillPersonalStep(String email) throws Exception {
        click(R.id.btnNext);
        type(R.id.et_first_name, "Sami");
        type(R.id.et_last_name, "Karim");
        type(R.id.et_phone, "501234567");
        type(R.id.et_email, email);
        type(R.id.et_password, "Secret12");
        type(R.id.et_password_confirm, "Secret12");
        click(R.id.layoutBirthday);
        confirmDate();
        // The personal step fills the static city list once it has loaded, and the spinner fills
        // the phone code later still; both must be ready before the city picker is opened.
        await(() -> PersonalInfoFragment.cities != null && phoneCodeShown());
        click(R.id.layoutCity);
        pick("Dubai");
    }

    private void fillDocuments() throws Exception {
        // Expects the documents step to be current; both expiry fields take the picker's default
        // date, and the license picture's upload is awaited before save.
        type(R.id.etIdCardNumber, "784-1990-1234567-1");
        click(R.id.etIdCardExpiry);
        confirmDate();
        type(R.id.etLicenseNo, "L-55555");
        click(R.id.etLicenseExpiry);
        confirmDate();
        attachPicture(R.id.imgLicense);
        click(R.id.btnSave);
        // A complete documents step saves and moves on to the vehicle step.
        await(() -> step() instanceof VehicleStepFragment);
    }

    private void fillVehicle() throws Exception {
        click(R.id.layoutMake);
        pick("Toyota");
        click(R.id.layoutRegistrationYear);
        // The registration-year dialog is accepted with the value it opens on.
        dialog(MaterialDialog.class).getActionButton(DialogAction.POSITIVE).performClick();
        type(R.id.etRegNo, "D 12345");
        attachPicture(R.id.imgVehicle);
        // Nothing waits here because this last save sends the signup, and each caller waits for
        // its own outcome: a new screen or a refusal toast.
        click(R.id.btnSave);
    }

    @Test
    public void aNewDriverRegistersVerifiesThePhoneAndCanLogIn() throws Exception {
        fillPersonalStep("sami@example.com");
        ((Spinner) wizard.findViewById(R.id.genderList)).setSelection(2);
        attachPicture(R.id.imgPersonal);
        click(R.id.btnSave);
        await(() -> step() instanceof DocumentsStepFragment);
        fillDocuments();
        // back to the first steps and on again: they keep what was entered
        click(R.id.btnPrev);
        click(R.id.btnPrev);
        assertEquals("501234567", ((EditText) wizard.findViewById(R.id.et_phone)).getText().toString());
        assertEquals(wizard.getString(R.string.female), ((Spinner) wizard.findViewById(R.id.genderList)).getSelectedItem());
        // The phone code has to show again after the step comes back, so the test waits for it
        // before saving.
        await(this::phoneCodeShown);
        click(R.id.btnSave);
        await(() -> step() instanceof DocumentsStepFragment);
        // The documents step saves straight away with the values entered before, so going back
        // lost nothing.
        click(R.id.btnSave);
        fillVehicle();
        // The vehicle step's save sends the signup; a started activity means the server accepted
        // it.
        await(() -> shadowOf(wizard).peekNextStartedActivity() != null);

        Intent otpIntent = shadowOf(wizard).getNextStartedActivity();
        assertEquals(OTPScreen.class.getName(), otpIntent.getComponent().getClassName());
        OTPScreen otp = Robolectric.buildActivity(OTPScreen.class, otpIntent).setup().get();
        ((EditText) otp.findViewById(R.id.otp_view)).setText("9999");
        otp.findViewById(R.id.btnSubmit).performClick();
        await(() -> otp.getString(R.string.invalid_otp).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) otp.findViewById(R.id.otp_view)).setText("1234");
        otp.findViewById(R.id.btnSubmit).performClick();
        await(() -> shadowOf(otp).peekNextStartedActivity() != null);
        Intent success = shadowOf(otp).getNextStartedActivity();
        assertEquals(RegistrationSuccessActivity.class.getName(), success.getComponent().getClassName());
        RegistrationSuccessActivity done = Robolectric.buildActivity(RegistrationSuccessActivity.class, success).setup().get();
        done.findViewById(R.id.btn_register).performClick();
        // The success screen's button leads back to login.
        assertEquals(LoginActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());

        // what the server stored: the new driver logs in with the new password
        UserService users = ((App) RuntimeEnvironment.getApplication()).getComponent().userService();
        // A fresh token for the new email and password, then the profile loaded with it, shows
        // that the server stored the account with the entered values.
        Driver driver = users.getDriverProfileWithToken(users.getAuthToken("sami@example.com", "Secret12"));
        assertEquals("Karim", driver.getLastName());
        // The stored phone is the code the spinner filled in, followed by the typed number.
        assertEquals("+971501234567", driver.getPhone());
        assertEquals("D 12345", driver.getVehicle().getPlateNumber());
        assertEquals("Toyota", driver.getVehicle().getMake().getName());
    }

    @Test
    public void theStepsChecksAndTheServersRefusalsHoldTheDriverBack() throws Exception {
        // This email is one the stub already holds, so the server refuses it at save.
        fillPersonalStep("driver@example.com");
        click(R.id.btnSave);
        // Saving without a personal picture stops at a local check, before any request.
        assertEquals(wizard.getString(R.string.personal_image), ShadowToast.getTextOfLatestToast());
        attachPicture(R.id.imgPersonal);
        // With both the email and the confirmation wrong, the email refusal comes first; the
        // mismatch appears only after the email is changed, so the email check runs before the
        // password check.
        type(R.id.et_password_confirm, "Secret13");
        click(R.id.btnSave);
        await(() -> wizard.getString(R.string.has_email_message).equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.et_email, "sami@example.com");
        click(R.id.btnSave);
        await(() -> wizard.getString(R.string.does_not_match_confirm_password).equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.et_password_confirm, "Secret12");
        // the seeded driver's phone number: the server refuses the signup
        type(R.id.et_phone, "500000001");
        click(R.id.btnSave);
        // Another driver's phone does not hold this step back: the wizard moves on, and the
        // refusal comes only with the signup at the end.
        await(() -> step() instanceof DocumentsStepFragment);

        click(R.id.btnSave);
        // An empty documents step names the first missing field, the ID card number label followed
        // by " required!".
        assertEquals(wizard.getString(R.string.id_card_no) + " required!", ShadowToast.getTextOfLatestToast());
        fillDocuments();
        fillVehicle();
        // The server's refusal text is shown as it is sent, and no next screen is started.
        await(() -> "A user with this email, login or phone already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wizard).peekNextStartedActivity());
    }

    @Test
    public void cancellingTheCameraUploadsNothing() throws Exception {
        // Camera permission is granted only here, so the camera can be chosen as a source.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        fillPersonalStep("sami@example.com");
        // The baseline lets the count below consider only the requests made during this test's
        // steps.
        int requests = stub.server.requests().size();
        // A cancelled capture returns no data, and the gallery picture attached afterwards shows
        // that the image can still be set.
        shadowOf(wizard).receiveResult(openCamera(R.id.imgPersonal), Activity.RESULT_CANCELED, null);
        attachPicture(R.id.imgPersonal);
        click(R.id.btnSave);
        await(() -> step() instanceof DocumentsStepFragment);
        shadowOf(wizard).receiveResult(openCamera(R.id.imgLicense), Activity.RESULT_CANCELED, null);
        fillDocuments();
        shadowOf(wizard).receiveResult(openCamera(R.id.imgVehicle), Activity.RESULT_CANCELED, null);
        shadowOf(getMainLooper()).idle();
        // only the two pictures that were given reached the server
        long uploads = stub.server.requests().subList(requests, stub.server.requests().size()).stream()
                .filter(r -> r.optString("path").contains("upload")).count();
        // The personal and license pictures were attached, and the three cancelled captures added
        // no uploads.
        assertEquals(2, uploads);

        // the screen turns while the camera is open: its photo is still taken up
        Intent camera = openCamera(R.id.imgVehicle);
        // The camera start's request code is kept so that the result can be delivered to the
        // recreated activity.
        int code = shadowOf(wizard).getNextStartedActivityForResult().requestCode;
        // The output URI the wizard put into the camera intent names the file the capture is
        // expected to fill.
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera writes the file behind its output address, in the app's cache
        try (OutputStream out = new FileOutputStream(new File(wizard.getCacheDir(), "images/" + photo.getLastPathSegment()))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Recreation replaces the activity, yet a result sent with only the request code still
        // leads to an upload, so the pending photo's location outlives the old instance.
        wizard = controller.recreate().get();
        int before = stub.server.requests().size();
        // No data intent is passed, as a camera writing to EXTRA_OUTPUT returns none; the wizard
        // has to read the photo from that file.
        shadowOf(wizard).callOnActivityResult(code, Activity.RESULT_OK, null);
        await(() -> stub.server.requests().size() > before);
        assertTrue(stub.server.requests().get(before).optString("path").contains("upload"));
    }

    @Test
    public void theCountryListAndThePickersFillTheirFields() throws Exception {
        fillPersonalStep("sami@example.com");
        click(R.id.etPhoneCode);
        Intent countries = shadowOf(wizard).getNextStartedActivity();
        CountryListActivity list = Robolectric.buildActivity(CountryListActivity.class, countries).setup().get();
        ListView rows = list.findViewById(android.R.id.list);
        // Scans for the first row whose text starts with the country name; that row must exist, or
        // the index runs past the adapter's end.
        int saudi = 0;
        while (!rows.getAdapter().getItem(saudi).toString().startsWith("Saudi Arabia")) saudi++;
        rows.performItemClick(null, saudi, 0);
        // The country list's result is handed back to the wizard by hand, and the wizard writes
        // the chosen code into the phone-code field.
        shadowOf(wizard).receiveResult(countries, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("+966", ((EditText) wizard.findViewById(R.id.etPhoneCode)).getText().toString());

        click(R.id.layoutCity);
        ((EditText) dialog(MaterialDialog.class).getCustomView().findViewById(R.id.etSearch)).setText("abu");
        // Search text narrows the city list to the matching row before it is picked.
        await(() -> rows().equals(Collections.singletonList("Abu Dhabi")));
        pick("Abu Dhabi");
        assertEquals("Abu Dhabi", ((TextView) wizard.findViewById(R.id.tvSelectCity)).getText().toString());
        attachPicture(R.id.imgPersonal);
        click(R.id.btnSave);
        await(() -> step() instanceof DocumentsStepFragment);
        fillDocuments();

        click(R.id.layoutModel);
        // Opening the model list before a make is picked only shows a toast asking for the make.
        assertEquals(wizard.getString(R.string.pls_select_make), ShadowToast.getTextOfLatestToast());
        click(R.id.layoutMake);
        pick("Nissan");
        click(R.id.layoutModel);
        // The models offered depend on the make just picked, in the order the server lists them.
        assertEquals(Arrays.asList("Urvan", "Sunny"), rows());
        pick("Sunny");
        click(R.id.layoutColor);
        assertEquals(Arrays.asList("White", "Black", "Silver", "Red"), rows());
        pick("Red");
        click(R.id.layoutBodyType);
        pick("Van");
        assertEquals("Red", ((TextView) wizard.findViewById(R.id.tvColor)).getText().toString());
        assertEquals("Van", ((TextView) wizard.findViewById(R.id.tvBodyType)).getText().toString());
        click(R.id.layoutRegistrationYear);
        dialog(MaterialDialog.class).getActionButton(DialogAction.POSITIVE).performClick();
        type(R.id.etRegNo, "D 12345");
        attachPicture(R.id.imgVehicle);
        click(R.id.btnSave);
        await(() -> shadowOf(wizard).peekNextStartedActivity() != null);

        // The signup is the last request; its body carries the chosen country code joined to the
        // typed number, and the city and model as numeric ids rather than names.
        JSONObject signup = stub.server.requests().get(stub.server.requests().size() - 1);
        assertEquals("/api/v2/public/driver/signup", signup.getString("path"));
        JSONObject body = new JSONObject(signup.getString("body"));
        assertEquals("+966501234567", body.getString("phone"));
        assertEquals(2, body.getInt("city_id"));
        assertEquals(34, body.getInt("vehicle_model_id"));
    }
}
