/*
 * Collects a new driver's personal details for one registration wizard step and copies them into a
 * shared Driver object before advancing. onViewCreated starts background loads of countries and
 * cities, wires the views, and refills them from the Driver when the step is shown again. The
 * profile photo goes from a permission check, through a source dialog, to a gallery or camera
 * Intent, then back through onActivityResult to a resize and upload; the returned id and URL are
 * stored on the Driver. Save runs local checks first, then a server email check, and only then
 * saveDriverDetails runs its last checks and writes the fields.
 */
package com.miretor.wingdriver.accounts.registration;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.App;
import com.miretor.wingdriver.accounts.RegistrationWizard;
import com.miretor.wingdriver.data.CityItem;
import com.miretor.wingdriver.data.CountryItem;
import com.miretor.wingdriver.data.Driver;
import com.miretor.wingdriver.data.FileUploadMultipleData;
import com.miretor.wingdriver.data.MarketPlaceItem;
import com.miretor.wingdriver.data.SelectItem;
import com.miretor.wingdriver.data.Vehicle;
import com.miretor.wingdriver.data.client.CountryManager;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.CountryListActivity;
import com.miretor.wingdriver.ui.FileUploadTask;
import com.miretor.wingdriver.ui.user.SelectItemDialogFragment;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.AsyncCallTask;
import com.miretor.wingdriver.utility.BundleUtils;
import com.miretor.wingdriver.utility.DateUtils;
import com.miretor.wingdriver.utility.FileUtils;
import com.miretor.wingdriver.utility.FontUtils;
import com.miretor.wingdriver.utility.ImageUtils;
import com.miretor.wingdriver.utility.PermissionUtils;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.utility.ValidationUtils;
import com.miretor.wingdriver.utility.base.BaseFragment;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.thabit.driver.R;

import io.michaelrocks.libphonenumber.android.NumberParseException;

import timber.log.Timber;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

/**
 * Wizard step that collects the driver's personal details into the shared `driver` state. It calls
 * nextStep only after every local check passes and the server email check returns true.
 */
public class PersonalInfoFragment extends BaseFragment implements View.OnClickListener {
    private MaterialEditText etFirstName;
    MaterialEditText etLastName;
    /**
     * Static, so the list is shared by every instance of this fragment. CityLoadTask fills it in
     * the background. It stays null if that load has never succeeded, because failures are only
     * printed.
     */
    public static ArrayList<CityItem> cities;
    private AppCompatCheckBox chbArabic;
    private AppCompatCheckBox chbEnglish;
    private AppCompatCheckBox chbOther;
    private EditText etOther;
    private Button btnSave;
    private RelativeLayout layoutBirthDay ,layoutCity;
    private TextView tvSelectCity;
    private MaterialDialog datePickerDialog;
    private ImageView imgPersonal,personal_check_image;

    /**
     * Holds the label text of the selected spinner row, not an index. saveDriverDetails compares
     * it with the male string, so the placeholder label and the female label both give a non-male
     * driver.
     */
    private String gender = "";
    /**
     * Side result of the last isValidPhoneNumber call; that method resets it to false on every
     * call.
     */
    private boolean validPhoneNumber = false;

    Spinner genderList;
    TextView genderTitle;
    private TextView tvDateTime;
    private List<FileUploadMultipleData> uploadResults = new ArrayList<>();
    private HashMap<Integer, Long> transferRecordMaps = new HashMap<>();
    /**
     * Request code of the image currently being chosen. It stays zero until
     * pickImageWithStoragePermission stores one, and onRequestPermissionsResult uses that zero as
     * "no pick in progress".
     */
    private int keyImageUpload= 0;

    TextView countryTitle;
    TextView txtUploadPhoto;
    Spinner countryList;
    private MaterialEditText etPhone, etEmail, etPassword, et_password_confirm, etPhoneCode,et_fullAddress;
    private ProgressBar progressBar;

    /**
     * The Driver this step fills. onViewCreated creates one if it is still null, and the setters
     * in this class write into it.
     */
    @com.miretor.wingdriver.utility.wizard.WizardState
    private Driver driver;

    private CountryManager manager;
    private ArrayList<MarketPlaceItem> marketPlaceItems;

    /**
     * Null until the first date picker opens. After that it keeps the last chosen date, so the
     * Lollipop-and-later dialog reopens on that date.
     */
    private GregorianCalendar birthDateCalendar;

    /**
     * Market place chosen in the country spinner, set by the spinner's selection listener.
     */
    private MarketPlaceItem placeItem;

    /**
     * Turns a local file path into an upload. A null path, which FileUtils.getPath can give for
     * some Uris, only shows a toast.
     */
    private void uploadFileFromPath(String filePath, int keyImage) {
        if (filePath == null) {
            ToastUtils.showMessage(getActivity(), getResources().getString(R.string.toast_filepath_problem));
            return;
        }

        File file = new File(filePath);
        // The file returned by ImageUtils.resize with bounds 1000 by 1000 is the one uploaded, not
        // the original.
        file = ImageUtils.resize(file, 1000, 1000);
        uploadPersonalImage(file,keyImage);
    }

    /**
     * Maps each market place to a SelectItem with its id and country name, in list order. The
     * spinner listener relies on that order, because it turns a row position back into an index
     * into marketPlaceItems. A null list gives an empty list.
     */
    private List<SelectItem> buildCountryItems() {
        List<SelectItem> items = new ArrayList<>();
        if (this.marketPlaceItems == null) {
            return items;
        }

        for (MarketPlaceItem attr : this.marketPlaceItems) {
            String localizedName = attr.getCountry().getCountryName();
            items.add(new SelectItem(attr.getMarketPlaceId(), localizedName));
        }

        return items;
    }

    /**
     * Null or empty input returns false before the pattern runs. Otherwise the whole string must
     * match the platform email pattern, not just part of it.
     */
    private static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * The free-text language box can only be edited while "other" is ticked. Unticking it also
     * clears the text, so a stale value is not kept.
     */
    private void onOtherLanguageToggled(CompoundButton compoundButton, boolean checked) {
        etOther.setEnabled(checked);
        if (!checked) {
            etOther.setText("");
        }
    }

    /**
     * Request code 8 is checked in onActivityResult, which copies the chosen country's phone code
     * into the code box.
     */
    private void openCountryPicker(View v) {
        startActivityForResult(new Intent(getActivity(), CountryListActivity.class), 8);
    }

    /**
     * Positive-button handler for the pre-Lollipop MaterialDialog picker. It writes the date to
     * the label and to the Driver, both as a Date and as a formatted string.
     */
    private void onBirthDateSelected(DatePicker datePicker, MaterialDialog materialDialog, DialogAction dialogAction) {

        // A new calendar keeps the current time of day, and only year, month and day are replaced.
        // DatePicker months start at zero, like Calendar.MONTH, so they copy across directly.
        birthDateCalendar = new GregorianCalendar();
        birthDateCalendar.set(Calendar.YEAR, datePicker.getYear());
        birthDateCalendar.set(Calendar.MONTH, datePicker.getMonth());
        birthDateCalendar.set(Calendar.DATE, datePicker.getDayOfMonth());

        tvDateTime.setText(DateUtils.formatDisplayDate(birthDateCalendar.getTime()));
        String birthDateString = DateUtils.formatDate(birthDateCalendar.getTime());
        driver.setBirthDate(birthDateCalendar.getTime());
        driver.setBirthDateString(birthDateString);

        // The dialog is built with autoDismiss(false), so this handler has to close it itself.
        materialDialog.dismiss();
    }

    /**
     * Used on Lollipop and above. It reuses birthDateCalendar, which showBirthDatePicker has
     * already made non-null.
     */
    private void onBirthDateConfirmed(DatePickerDialog dateDialog, View v) {
        birthDateCalendar.set(Calendar.YEAR, dateDialog.getDatePicker().getYear());
        birthDateCalendar.set(Calendar.MONTH, dateDialog.getDatePicker().getMonth());
        birthDateCalendar.set(Calendar.DATE, dateDialog.getDatePicker().getDayOfMonth());

        String birthDateString = DateUtils.formatDate(birthDateCalendar.getTime());
        driver.setBirthDate(birthDateCalendar.getTime());
        driver.setBirthDateString(birthDateString);


        tvDateTime.setText(DateUtils.formatDisplayDate(birthDateCalendar.getTime()));

        driver.setBirthDateReadableFormat(tvDateTime.getText().toString());

        dateDialog.dismiss();
    }

    /**
     * Callback from the city dialog. It shows the chosen name and stores both the id and the name
     * on the Driver, so the label can be refilled when the step is shown again.
     */
    private void onCitySelected(int position, SelectItem selectItem){
        tvSelectCity.setText(selectItem.getName());
        driver.setCityId(selectItem.getId());
        driver.setCityName(selectItem.getName());
    }

    /**
     * Handles a row of the image source dialog. Row 0 opens a document or content picker for
     * images; any other row goes to the camera. The request code keyImage is passed to
     * startActivityForResult, so the result comes back to onActivityResult under that code.
     */
    private boolean onImageSourceSelected(int keyImage, MaterialDialog materialDialog, View view, int which, CharSequence text) {

        Intent intent = new Intent();

        if (which == 0) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Filter to only show results that can be "opened", such as a
                // file (as opposed to a list of contacts or timezones)
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            } else {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            }
            // Filter to show only images, using the image MIME data type.
            intent.setType("image/*");
            startActivityForResult(intent, keyImage);

        } else {
            // Without camera permission it only asks for it with code 1005.
            // onRequestPermissionsResult then launches the camera using the stored keyImageUpload.
            if (!PermissionUtils.hasCameraPermission(getActivity())) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1005);
            } else {
                launchCamera(keyImage);
            }
        }
        return true;
    }

    /**
     * Runs on the CityLoadTask background thread and replaces the static list with the lookup for
     * id 191.
     */
    private void loadCities() throws JSONException, IOException {
        cities = LookupService.getCity(191);
    }
    /**
     * Runs on the CountryLoadTask background thread and replaces the empty list that onViewCreated
     * set up.
     */
    private void loadCountries() throws JSONException,IOException {
        marketPlaceItems = LookupService.getCountry();
    }

    /**
     * Loads cities off the main thread. Any exception is printed and swallowed, so cities keeps
     * its earlier value and nothing on screen changes.
     */
    class CityLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                loadCities();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Loads the market place list off the main thread, then fills the country spinner on the main
     * thread.
     */
    class CountryLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try{
                loadCountries();
            } catch (Exception e){
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The spinner is only filled when isReady() allows it, which guards against the view
            // being gone by the time the load finishes.
            if(isReady()){
                populateCountrySpinner();
            }
        }
    }

    /**
     * Binds the spinner to the built SelectItems, preselects the country that matches the saved
     * country code, and then attaches the listener that fills the phone code box.
     */
    private void populateCountrySpinner() {
        List<SelectItem> countryItems = buildCountryItems();
        ArrayAdapter<SelectItem> dataAdapter;
        dataAdapter = new ArrayAdapter<>(Objects.requireNonNull(getActivity()), android.R.layout.simple_spinner_item, countryItems);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countryList.setAdapter(dataAdapter);
        String country = AppPreferences.getCountryCode();
        int position = 0;
        // Each market place whose short name equals the saved code (ignoring case) is selected in
        // turn, so the last match wins. For example, matches at positions 1 and 4 leave 4
        // selected. With no match the spinner stays on position 0.
        if(this.marketPlaceItems !=null && this.marketPlaceItems.size()>0){
            for(MarketPlaceItem item : this.marketPlaceItems){
                if(item != null && item.getCountry() != null && country.equalsIgnoreCase(item.getCountry().getShortName()))
                    countryList.setSelection(position);
                position++;
            }
        }

        // Attached after setSelection, then fired by the spinner once layout settles on the
        // current row. That call is what fills the phone code for the preselected country.
        countryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // ArrayAdapter returns the position as the item id, so this is a row index into
                // marketPlaceItems. It lines up only because buildCountryItems keeps the list
                // order.
                int position = (int) countryList.getSelectedItemId();
                placeItem = marketPlaceItems.get(position);

                fillPhoneCodeForCountry(placeItem.getCountry().getShortName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Stores the key before any permission request, because the grant arrives later in
     * onRequestPermissionsResult and needs it. Storage permission comes before the source dialog.
     */
    private void pickImageWithStoragePermission(int keyImage) {
        keyImageUpload = keyImage;
        //check all required permissions
        if (!PermissionUtils.hasStoragePermission(getActivity())) {
            // Code 1002 requests read and write together; onRequestPermissionsResult needs both
            // granted.
            requestPermissions(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            },1002);
        } else {
            showImageSourceDialog(keyImage);
        }
    }
    /**
     * Same picker Intent as row 0 of the source dialog. It is launched after a grant under request
     * code 1003.
     */
    private void launchGalleryPicker(int keyImage) {
        Intent intent = new Intent();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Filter to only show results that can be "opened", such as a
            // file (as opposed to a list of contacts or timezones)
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        // Filter to show only images, using the image MIME data type.
        intent.setType("image/*");
        startActivityForResult(intent, keyImage);
    }

    private void setupGenderSpinner() {
        // Index 0 is a placeholder equal to this starting value. The spinner opens on index 1, or
        // on female (index 2) when the step was saved as female.
        gender = getString(R.string.gender);
        List<String> genders = new ArrayList<>();
        genders.add(getString(R.string.gender)); genders.add(getString(R.string.male)); genders.add(getString(R.string.female));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, genders);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderList.setAdapter(dataAdapter);
        // The selection set here triggers the listener below once layout runs, which overwrites
        // the starting gender value with the label shown.
        genderList.setSelection(driver.getFirstName() != null && !driver.isMale() ? 2 : 1);

        genderList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the label of the chosen row, so the placeholder row stores the same text
                // as the starting value.
                gender = genderList.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                gender = getString(R.string.gender);
            }
        });
    }

    /**
     * Loads the URL into the view with Picasso. A null or empty URL leaves the view unchanged.
     */
    private void showImage(ImageView img, String url) {
        if (url == null || TextUtils.isEmpty(url)) {
            return;
        }
        Picasso.get().load(url).into(img, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
                // A failed load hides the whole image view rather than leaving an empty frame.
                img.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Looks up the country by its two-letter code in CountryManager and puts its dialling code
     * into the code box, which saveDriverDetails later prefixes to the phone.
     */
    private void fillPhoneCodeForCountry(String iso2Code) {
        CountryItem country = manager.getCountryItemByCode(iso2Code);
        etPhoneCode.setText(country.getPhoneCode());
    }

    /**
     * Shows a birth date picker whose latest selectable day is today minus 18 years. If today is
     * day D of year Y, days after D in year Y−18 cannot be chosen.
     */
    private void showBirthDatePicker() {

        if (birthDateCalendar == null) {
            birthDateCalendar = new GregorianCalendar();
        }

        // latest selectable birth date: 18 years ago
        Calendar maxCal = Calendar.getInstance();
        maxCal.add(Calendar.YEAR, -18);

        // Before Lollipop it uses a custom MaterialDialog holding a DatePicker; later versions use
        // the platform DatePickerDialog.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {

            View dialogView = getLayoutInflater().inflate(R.layout.date_view, null);
            DatePicker datePicker = dialogView.findViewById(R.id.date_picker);

            datePicker.setMaxDate(maxCal.getTimeInMillis());

            MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(Objects.requireNonNull(getContext()));

            dialogBuilder.title(getString(R.string.date_of_birth));
            dialogBuilder.customView(dialogView, false);

            dialogBuilder.onPositive((dialog, which) -> onBirthDateSelected(datePicker, dialog, which));
            dialogBuilder.onNegative((dialog, which) -> dialog.dismiss());
            // Off so that Done runs onBirthDateSelected, which closes the dialog itself, and
            // Cancel closes it here.
            dialogBuilder.autoDismiss(false);

            dialogBuilder.positiveText(R.string.done);
            dialogBuilder.negativeText(android.R.string.cancel);

            datePickerDialog = dialogBuilder.build();
            datePickerDialog.show();
        }else{
            // Left empty because the positive button's listener is replaced below, and
            // onBirthDateConfirmed reads the picker directly.
            DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                }
            };

            int year = birthDateCalendar.get(Calendar.YEAR);
            int month = birthDateCalendar.get(Calendar.MONTH);
            int day = birthDateCalendar.get(Calendar.DAY_OF_MONTH);

            final DatePickerDialog dateDialog = new DatePickerDialog(Objects.requireNonNull(getActivity()), R.style.MyDatePickerDialogTheme,
                    myDateListener,year,month,day);
            dateDialog.getDatePicker().setMaxDate(maxCal.getTimeInMillis());
            dateDialog.show();
            // The buttons only exist after show(), which is why styling and the listener come
            // after it.
            Button positiveButton = dateDialog.getButton(DatePickerDialog.BUTTON_POSITIVE);
            positiveButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.main_bg));

            Button cancelButton = dateDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE);
            cancelButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            cancelButton.setTextColor(ContextCompat.getColor(getContext(), R.color.main_bg));

            // Replacing the button's click listener stops the dialog from closing on its own, so
            // onBirthDateConfirmed dismisses it.
            positiveButton.setOnClickListener(v -> onBirthDateConfirmed(dateDialog, v));
        }

    }

    /**
     * Opens the shared select-item dialog for cities with a SelectItem coded "vehicle_make" and
     * the tag "new_make". The chosen row is reported to onCitySelected.
     */
    private void showCitySelectDialog(){
        SelectItem selectItem = new SelectItem();
        selectItem.setCode("vehicle_make");

        // The host must be a RegistrationWizard; any other host fails at this cast.
        RegistrationWizard activity = (RegistrationWizard) getActivity();
        final String tag = "new_make";

        SelectItemDialogFragment fragment = new SelectItemDialogFragment();
        Bundle arguments = BundleUtils.createArguments(getString(R.string.title_select_city), null, 6);
        arguments.putSerializable("selectedItem", selectItem);
        fragment.setArguments(arguments);
        fragment.show(activity.getSupportFragmentManager(), tag);

        // Set right after show(). The fragment transaction runs later, so no selection can arrive
        // before the listener exists.
        fragment.setOnSelectListener((position, selectedItem) -> onCitySelected(position, selectedItem));
    }

    /**
     * Single-choice list of the entries in R.array.entryvalues_choose_image, with no row
     * preselected (-1). The chosen row goes to onImageSourceSelected along with keyImage.
     */
    private void showImageSourceDialog(int keyImage){
        String title = getString(R.string.message_select_or_take);
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
        dialogBuilder.title(title);
        dialogBuilder.widgetColor(Color.parseColor("#2e3359"));
        dialogBuilder.choiceWidgetColor(ColorStateList.valueOf(Color.parseColor("#2e3359")));
        dialogBuilder.items(R.array.entryvalues_choose_image);
        dialogBuilder.itemsCallbackSingleChoice(-1, (dialog, itemView, which, text) -> onImageSourceSelected(keyImage, dialog, itemView, which, text));
        dialogBuilder.positiveText(R.string.choose);
        dialogBuilder.positiveColor(Color.parseColor("#2e3359"));

        MaterialDialog imageSourceDialog = dialogBuilder.build();
        imageSourceDialog.show();
    }
    /**
     * Where the camera writes the full-size photo. It is saved in onSaveInstanceState and restored
     * in onViewCreated, so a recreated fragment can still find the capture. onActivityResult falls
     * back to it when the result has neither data nor a thumbnail.
     */
    private Uri m_imgUri = null;
    /**
     * Android N and later gets its output Uri from PermissionUtils.createImageUri; earlier
     * versions use createImageFileUri. Both store it in m_imgUri before the Intent starts.
     */
    private void launchCamera(int requestCode) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            m_imgUri = PermissionUtils.createImageUri(getActivity());
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, m_imgUri);
            startActivityForResult(i, requestCode);
        }else{
            m_imgUri = PermissionUtils.createImageFileUri();
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            i.putExtra(MediaStore.EXTRA_OUTPUT, m_imgUri);
            startActivityForResult(i, requestCode);
        }
    }

    /**
     * Runs a FileUploadTask with the shared publicService. The progress bar stays visible until
     * either the success or the exception callback hides it.
     */
    private void uploadPersonalImage(File file, final Integer key){
        progressBar.setVisibility(View.VISIBLE);
        new FileUploadTask(getActivity(), publicService, file, false, false) {
            @Override
            protected void onSuccess(ArrayList<FileUploadMultipleData> fileUploadMultipleDataArrayList) {
                super.onSuccess(fileUploadMultipleDataArrayList);
                progressBar.setVisibility(View.GONE);
                // Only the first upload result is used. Its id is what the save button checks,
                // which must be above zero, and its URL is shown at once and when the step is
                // shown again.
                driver.setImageId(fileUploadMultipleDataArrayList.get(0).getId());
                driver.setImageUrl(fileUploadMultipleDataArrayList.get(0).getUrl());
                showImage(imgPersonal, fileUploadMultipleDataArrayList.get(0).getUrl());
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Error feedback depends on the kind of exception: a 401 RequestException logs out
                // with no toast, any other RequestException shows its own message, I/O failures
                // show the no-connection error, and anything else shows the generic error.
                super.onException(e);
                progressBar.setVisibility(View.GONE);
                if (e instanceof RequestException) {
                    RequestException requestException = (RequestException) e;
                    // A 401 is passed to the host's logout when the host is a
                    // BaseActivity2, and shows no toast.
                    if (requestException.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        if (getActivity() instanceof BaseActivity2) {
                            BaseActivity2 activity = (BaseActivity2) getActivity();
                            activity.logout(activity);
                        }
                        return;
                    } else {
                        ToastUtils.showMessage(getActivity(), requestException.getMessage());
                    }
                } else if (e instanceof SocketTimeoutException || e instanceof IOException) {
                    ToastUtils.showError(getActivity(), R.string.no_internet_con);
                } else { //default error message
                    ToastUtils.showError(getActivity(), R.string.error);
                }
            }
        }.start();
    }

    /**
     * Handles two kinds of results: code 8 from the country list, and image picks or captures
     * under the listed codes. Both need RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read without a null check in this branch; a country item missing from the extras
        // leaves the code box unchanged.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            final CountryItem countryItem = (CountryItem) data.getSerializableExtra("countryItem");
            if (countryItem != null) {
                etPhoneCode.setText(countryItem.getPhoneCode());
            }
        }
        // result of picking or capturing an image for upload
        if (resultCode == Activity.RESULT_OK && (requestCode == 2003 || requestCode == 2002 || requestCode == 2005
                || requestCode == 2006 || requestCode == 9000 || requestCode == 9001 || requestCode == 9002)) {
            // Tries three sources in order: a content Uri from a picker, a thumbnail Bitmap under
            // the "data" extra saved to a file, and finally the camera output Uri in m_imgUri.
            Uri imageUri = null;
            if (data != null && data.getData() != null) {
                imageUri = data.getData();
            } else if (data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
                Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                //save captured image to a file and use its uri
                File file = FileUtils.saveBitmap(getActivity(), imageBitmap);
                if (file != null) {
                    imageUri = Uri.fromFile(file);
                }
            } else {
                // A camera started with EXTRA_OUTPUT usually returns no Intent data, so this
                // branch covers that case.
                imageUri = m_imgUri;
            }


            if (imageUri != null) {
                try {
                    // The request code is passed through as the upload key. A Uri that cannot be
                    // turned into a path shows a toast and is logged.
                    uploadFileFromPath(FileUtils.getPath(imageUri), requestCode);

                } catch (URISyntaxException e) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.get_file_error));
                    Timber.e(e, "Unable to upload file from the given uri");
                }
            }
        }
    }

    /**
     * Routes the birthday and city rows to their dialogs and runs the save checks for btnSave.
     * Other clicks do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutBirthday:
                showBirthDatePicker();
                break;

            case R.id.layoutCity:
                showCitySelectDialog();
                break;

            case R.id.btnSave:
                {
                    // Checks run in a fixed order and stop at the first failure: first name, last
                    // name, phone, email present, email format, password rules, uploaded photo.
                    // Only after all of these does the server email check run.
                    if (TextUtils.isEmpty(etFirstName.getText())) {
                        ToastUtils.showWarning(getActivity(), R.string.validation_first_name);
                        return;
                    }
                    if (TextUtils.isEmpty(etLastName.getText())) {
                        ToastUtils.showWarning(getActivity(), R.string.validation_last_name);
                        return;
                    }

                    // An empty field fails before isValidPhoneNumber runs. Both cases show the
                    // same minimum-length warning.
                    if (TextUtils.isEmpty(etPhone.getText()) || !isValidPhoneNumber(etPhone.getText().toString())) {
                        ToastUtils.showWarning(getActivity(), R.string.min_phone_length);
                        etPhone.requestFocus();
                        return;
                    }
                    if (TextUtils.isEmpty(etEmail.getText())) {
                        ToastUtils.showWarning(getActivity(), R.string.validation_email_address);
                        etEmail.requestFocus();
                        return;
                    }
                    if (!isValidEmail(etEmail.getText().toString().trim())) {
                        ToastUtils.showWarning(getActivity(), R.string.invalid_email_addres);
                        etEmail.requestFocus();
                        return;
                    }

                    // Uses the rules set by ValidationUtils.setPasswordRules at the end of
                    // onViewCreated.
                    if (!com.miretor.wingdriver.utility.ValidationUtils.isValidPassword(etPassword.getText().toString())) {
                        ToastUtils.showWarning(getActivity(), R.string.password_rules);
                        etPassword.requestFocus();
                        return;
                    }


                    // A photo counts as present only once an upload has stored a positive image id
                    // on the Driver.
                    if ((driver.getImageId() == null || driver.getImageId()<=0))
                    {
                        ToastUtils.showWarning(getActivity(), R.string.personal_image);
                        return;
                    }


                    // The email lookup runs on AsyncCallTask's background call(). Failures are
                    // left to the base class's onException, so this step does not advance after an
                    // error.
                    new AsyncCallTask<Boolean>(getActivity()) {
                        @Override
                        public Boolean call() throws Exception {
                            return publicService.hasSameEmail(etEmail.getText().toString());
                        }

                        @Override
                        protected void onSuccess(Boolean b) throws Exception {
                            super.onSuccess(b);
                            // saveDriverDetails runs only when the server returns true. False
                            // shows the email-in-use warning and moves focus to the email field.
                            if (b) {
                                saveDriverDetails();
                            } else {
                                ToastUtils.showWarning(getActivity(), R.string.has_email_message);
                                etEmail.requestFocus();
                                return;
                            }
                        }

                        @Override
                        protected void onException(Exception e) throws RuntimeException {
                            super.onException(e);
                        }
                    }.execute();
                }
                break;

        }
    }

    /**
     * Requires at least six characters and a full match of the platform phone pattern. The only
     * strings rejected after that are all-zero strings six to eleven digits long; "0000000" fails,
     * "0501234" passes.
     */
    private boolean isValidPhoneNumber(String phone) {
        validPhoneNumber = false;
        if (phone.length() < 6) {
            return validPhoneNumber;
        } else if (!Patterns.PHONE.matcher(phone).matches()) {
            return validPhoneNumber;
        }

        switch (phone) {
            case "000000000":
            case "00000000":
            case "00000000000":
            case "0000000":
            case "0000000000":
            case "000000":
                return validPhoneNumber;
        }
        validPhoneNumber = true;
        return validPhoneNumber;
    }

    /**
     * Runs the checks that remain after the server call: password length at least 6, confirmation
     * equal to the password, and a chosen birth date. It then copies the form into the Driver.
     */
    private void saveDriverDetails() {

        final String password = etPassword.getText().toString();
        final String confirmPassword = et_password_confirm.getText().toString();
        if ((password.length() < 6)) {
            ToastUtils.showWarning(getActivity(), R.string.min_pwd_length);
            return;
        }
        if (!password.equals(confirmPassword)) {
            ToastUtils.showWarning(getActivity(), R.string.does_not_match_confirm_password);
            return;
        }

        if (driver.getBirthDate() == null) {
            ToastUtils.showWarning(getActivity(), R.string.pls_enter_birthday);
            return;
        }

        driver.setFirstName(etFirstName.getText().toString());
        driver.setLastName(etLastName.getText().toString());
        driver.setEmail(etEmail.getText().toString());
        driver.setLogin(etEmail.getText().toString());
        // Strips every plus sign from the code box and adds a single one in front. For example, a
        // code of "+44" or "44" with a phone of "7700900123" both give "+447700900123".
        driver.setPhone("+" + etPhoneCode.getText().toString().replaceAll("\\+", "") + etPhone.getText().toString().trim());
        driver.setPassword(etPassword.getText().toString());
        // True only when the selected label equals the male string, ignoring case.
        driver.setMale(getString(R.string.male).equalsIgnoreCase(gender));
        // The same fixed id that loadCities passes to the lookup.
        driver.setCountryId(191L);
        PermissionUtils.hideKeyboard(etFirstName);
        PermissionUtils.hideKeyboard(etLastName);

        // Shown before nextStep so the step appears done when it is revisited.
        personal_check_image.setVisibility(View.VISIBLE);
        nextStep();
    }

    /**
     * Only inflates the layout. View lookups and listeners are set up in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.personal_step_view, container, false);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera output Uri across recreation so onActivityResult can still find
        // the photo.
        outState.putParcelable("m_imgUri", m_imgUri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1002 needs both storage grants and then shows the source dialog; 1005 launches the
        // camera; 1003 opens the gallery picker. In each case nothing happens unless a key was
        // stored first.
        if (requestCode == 1002) {
            // storage read and write
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if(keyImageUpload!=0){
                    showImageSourceDialog(this.keyImageUpload);
                }
            }
        } else if (requestCode == 1005){
            // camera
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(keyImageUpload!=0){
                    launchCamera(keyImageUpload);
                }
            }
        }else if (requestCode == 1003){
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(keyImageUpload!=0){
                    launchGalleryPicker(keyImageUpload);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View mContentView, Bundle savedInstanceHandle) {
        super.onViewCreated(mContentView, savedInstanceHandle);
        // Restores the camera Uri saved in onSaveInstanceState.
        if (savedInstanceHandle != null) m_imgUri = savedInstanceHandle.getParcelable("m_imgUri");
        // When no Driver is held yet, a new one with an empty Vehicle is created so later setters
        // and reads have an object to work on.
        if (driver == null) {
            driver = new Driver();
            driver.setVehicle(new Vehicle());
        }

        // Needed by fillPhoneCodeForCountry, which the country spinner's listener calls.
        manager = CountryManager.getInstance(getActivity());
        // Starts the list empty so buildCountryItems has a list to read until the load assigns its
        // own.
        // Set before the load starts, so that a quick load is not overwritten.
        this.marketPlaceItems = new ArrayList<>();
        // Both loads start before the views are looked up. The country spinner is filled when
        // CountryLoadTask finishes; cities are only stored.
        new CountryLoadTask().execute();
        new CityLoadTask().execute();

        etFirstName = mContentView.findViewById(R.id.et_first_name);
        tvSelectCity= mContentView.findViewById(R.id.tvSelectCity);
        etLastName = mContentView.findViewById(R.id.et_last_name);
        countryTitle = mContentView.findViewById(R.id.countryTitle);
        txtUploadPhoto = mContentView.findViewById(R.id.txtUploadPhoto);
        countryList = mContentView.findViewById(R.id.countryList);
        etPhoneCode = mContentView.findViewById(R.id.etPhoneCode);
        etPhone = mContentView.findViewById(R.id.et_phone);
        etEmail = mContentView.findViewById(R.id.et_email);
        et_password_confirm = mContentView.findViewById(R.id.et_password_confirm);
        et_fullAddress = mContentView.findViewById(R.id.et_fullAddress);
        etPassword = mContentView.findViewById(R.id.et_password);
        genderTitle = mContentView.findViewById(R.id.genderTitle);
        genderList = mContentView.findViewById(R.id.genderList);
        layoutBirthDay = mContentView.findViewById(R.id.layoutBirthday);
        tvDateTime = mContentView.findViewById(R.id.tv_date_time);
        chbArabic = mContentView.findViewById(R.id.chbArabic);
        chbEnglish = mContentView.findViewById(R.id.chbEnglish);
        chbOther = mContentView.findViewById(R.id.chbOther);
        etOther = mContentView.findViewById(R.id.et_other);
        btnSave = mContentView.findViewById(R.id.btnSave);
        layoutCity=  mContentView.findViewById(R.id.layoutCity);
        personal_check_image = mContentView.findViewById(R.id.personal_check_image);

        imgPersonal = mContentView.findViewById(R.id.imgPersonal);
        progressBar = mContentView.findViewById(R.id.pb_loading);

        FontUtils.applyFont("fonts/Blogger_Sans.otf", etFirstName, etLastName,countryTitle, etPhoneCode, etPhone,etEmail, genderTitle, tvDateTime, etOther);

        btnSave.setOnClickListener(this);
        layoutCity.setOnClickListener(this);
        layoutBirthDay.setOnClickListener(this);

        // The fields below are refilled from the Driver so a revisited step shows what was entered
        // before.
        if (driver.getBirthDate() != null) {
            tvDateTime.setText(DateUtils.formatDisplayDate(driver.getBirthDate()));

        }
        if (driver.getCityName() !=null || !TextUtils.isEmpty(driver.getCityName())){
            tvSelectCity.setText(driver.getCityName());
        }
        // The stored photo URL is shown only when a positive image id is recorded.
        if ((driver.getImageId() != null && driver.getImageId()>0))
            showImage(imgPersonal, driver.getImageUrl());

        if (driver.getFirstName() != null || !TextUtils.isEmpty(driver.getFirstName())) {
            etFirstName.setText(driver.getFirstName());
        }
        if (driver.getLastName() != null || !TextUtils.isEmpty(driver.getLastName())) {
                etLastName.setText(driver.getLastName());
            }
        if (driver.getLastName() != null || !TextUtils.isEmpty(driver.getLastName())) {
            etLastName.setText(driver.getLastName());
        }
        if (driver.getPhone() != null || !TextUtils.isEmpty(driver.getPhone())) {
            // The stored phone starts with the country code, which the code box holds.
            try {
                // Parses with "AE" as the default region and keeps only the national number,
                // because the country code lives in the code box. For example, "+447700900123"
                // shows as 7700900123. A parse failure shows the stored text unchanged.
                etPhone.setText(String.valueOf(App.getPhoneNumberUtil().parse(driver.getPhone(), "AE").getNationalNumber()));
            } catch (NumberParseException e) {
                etPhone.setText(driver.getPhone());
            }
        }
        // When a formatted birth date string is stored, the readable text replaces the label set
        // just above from getBirthDate.
        if (driver.getBirthDateString() != null || !TextUtils.isEmpty(driver.getBirthDateString())) {
            tvDateTime.setText(driver.getBirthDateReadableFormat());
        }
        if(driver.getFullAddress() != null || !TextUtils.isEmpty(driver.getFullAddress())) {
            et_fullAddress.setText(driver.getFullAddress());
        }
        if (driver.getEmail() != null || !TextUtils.isEmpty(driver.getEmail())) {
            etEmail.setText(driver.getEmail());
        }
        // The stored password goes into both fields, so the confirmation check passes when the
        // step is shown again.
        if (driver.getPassword() != null || !TextUtils.isEmpty(driver.getPassword())) {
            etPassword.setText(driver.getPassword());
            et_password_confirm.setText(driver.getPassword());
        }

        // Keeps the free-text language box tied to the "other" checkbox.
        chbOther.setOnCheckedChangeListener((compoundButton, b) -> onOtherLanguageToggled(compoundButton, b));

        etPhoneCode.setOnClickListener(v -> openCountryPicker(v));

        setupGenderSpinner();

        // Both the photo and its caption start a pick under code 9002, which is one of the codes
        // onActivityResult accepts.
        imgPersonal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 pickImageWithStoragePermission(9002);
                }
        });

        txtUploadPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 pickImageWithStoragePermission(9002);
            }
        });
        // Sets the rules that isValidPassword applies when save is pressed.
        ValidationUtils.setPasswordRules(false, true, true, 6, 20);

    }
}
