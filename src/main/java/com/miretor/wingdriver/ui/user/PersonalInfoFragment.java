/*
 * Shows and edits the signed-in driver's personal profile: name, email, phone, country, gender,
 * birth date and spoken languages. When the view is created, two background tasks start, one
 * fetching the country list for the spinner and one fetching the driver, which then fills the form
 * through fillFormFromDriver. Edits stay in the widgets and the gender field until Save is
 * pressed. Save validates them, copies them into the shared driver object and sends it with
 * updateDriver. The birth date is the exception: it is written to the driver as soon as a date
 * picker is confirmed.
 */
package com.miretor.wingdriver.ui.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.CountryItem;
import com.miretor.wingdriver.data.Driver;
import com.miretor.wingdriver.data.Language;
import com.miretor.wingdriver.data.MarketPlaceItem;
import com.miretor.wingdriver.data.SelectItem;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.BaseFragment;
import com.miretor.wingdriver.ui.CountryListActivity;
import com.miretor.wingdriver.ui.DriverRequestTask;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.DateUtils;
import com.miretor.wingdriver.utility.FontUtils;
import com.miretor.wingdriver.utility.PermissionUtils;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.utility.ViewUtils;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.thabit.driver.R;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;

public class PersonalInfoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Text of the current gender choice. It holds the placeholder string R.string.gender until a
     * real choice is made, and Save compares against that placeholder.
     */
    private String gender;
    /**
     * Driver loaded from the server. It stays null until the load succeeds, and Save does nothing
     * while it is null.
     */
    private Driver driver;
    private View content;
    private ProgressBar progressBar;
    private PhoneNumberUtil phoneNumberUtil;
    private MaterialEditText etFirstName;
    private MaterialEditText etLastName;
    private TextView countryTitle;
    private Spinner countryList;
    private MaterialEditText etPhoneCode;
    private MaterialEditText etPhone;
    private MaterialEditText etEmail;
    private MaterialEditText etPassword;
    private TableRow passwordRow;
    private TextView genderTitle;
    private Spinner genderList;
    private RelativeLayout layoutBirthDay;
    private TextView tvDateTime;
    private AppCompatCheckBox chbArabic;
    private AppCompatCheckBox chbEnglish;
    private AppCompatCheckBox chbOther;
    private EditText etOther;
    private Button btnSave;
    /**
     * Calendar shared by both date picker paths. It is created lazily in showDatePicker, or
     * replaced in onBirthDateSelected.
     */
    private GregorianCalendar birthDateCalendar;
    /**
     * Only the pre-Lollipop branch of showDatePicker assigns this; the other branch uses a local
     * dialog of the same name.
     */
    private MaterialDialog datePickerDialog;

    /**
     * Fetches the country list off the main thread, then builds the country spinner on the main
     * thread.
     */
    class CountryLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Failures are only printed. marketPlaceItems then stays null and the spinner ends up
            // empty.
            try {
                loadMarketPlaceItems();
            } catch (Exception ex){
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The fragment's view may be gone by the time the fetch ends, so the spinner is only
            // set up while it still exists.
            if(!isReady()) return;
            setupCountrySpinner();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.personal_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.gender = getString(R.string.gender);

        content = view.findViewById(R.id.content);
        progressBar = view.findViewById(R.id.pb_loading);
        // Started before the views below are looked up. This works because onPostExecute runs
        // later on the main thread, after onViewCreated has returned.
        new CountryLoadTask().execute();

        etFirstName = view.findViewById(R.id.et_first_name);
        etLastName = view.findViewById(R.id.et_last_name);
        countryTitle = view.findViewById(R.id.countryTitle);
        countryList = view.findViewById(R.id.countryList);
        etPhoneCode = view.findViewById(R.id.etPhoneCode);
        etPhone = view.findViewById(R.id.et_phone);
        etEmail = view.findViewById(R.id.et_email);
        etPassword = view.findViewById(R.id.et_password);
        genderTitle = view.findViewById(R.id.genderTitle);
        genderList = view.findViewById(R.id.genderList);
        layoutBirthDay = view.findViewById(R.id.layoutBirthday);
        tvDateTime = view.findViewById(R.id.tv_date_time);
        chbArabic = view.findViewById(R.id.chbArabic);
        chbEnglish = view.findViewById(R.id.chbEnglish);
        chbOther = view.findViewById(R.id.chbOther);
        etOther = view.findViewById(R.id.et_other);
        btnSave = view.findViewById(R.id.btnSave);
        passwordRow = view.findViewById(R.id.passwordRow);

        FontUtils.applyFont("fonts/Blogger_Sans.otf", etFirstName, etLastName,
                countryTitle, etPhoneCode, etPhone, etEmail, genderTitle, tvDateTime, etOther);


        btnSave.setOnClickListener(this);
        layoutBirthDay.setOnClickListener(this);
        // Enabling or clearing the free-text language box follows the Other checkbox.
        chbOther.setOnCheckedChangeListener((v, isChecked) -> updateOtherLanguage(v, isChecked));
        etPhoneCode.setOnClickListener(v -> openCountryList(v));

        setupGenderSpinner();

        ViewUtils.setGone(passwordRow, true);
        ViewUtils.setGone(progressBar, false);
        // Loads the driver in the background. On success the form is filled only when a non-null
        // driver came back.
        new DriverLoadTask(getActivity(), apiClient) {
            @Override
            protected void onSuccess(Driver loadedDriver) throws Exception {
                super.onSuccess(loadedDriver);
                // As in CountryLoadTask, a screen left before the load ends is not filled.
                if(!isReady()) return;
                if (loadedDriver != null) {
                    PersonalInfoFragment.this.driver = loadedDriver;
                    fillFormFromDriver();
                }
                ViewUtils.setGone(PersonalInfoFragment.this.progressBar, true);
                ViewUtils.setGone(PersonalInfoFragment.this.content, false);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (e instanceof RequestException) {
                    RequestException requestException = (RequestException) e;
                    // A 401 status is handed to the hosting BaseActivity2, if there is one. Any
                    // other request error shows the server's message, and non-request errors show
                    // a generic error.
                    if (requestException.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        if (PersonalInfoFragment.this.getActivity() instanceof BaseActivity2) {
                            BaseActivity2 activity = (BaseActivity2) PersonalInfoFragment.this.getActivity();
                            activity.logout(activity);
                        }
                    } else {
                        ToastUtils.showError(PersonalInfoFragment.this.getActivity(), requestException.getMessage());
                    }
                } else {
                    ToastUtils.showMessage(PersonalInfoFragment.this.getActivity(), R.string.error);
                }
                ViewUtils.setGone(PersonalInfoFragment.this.progressBar, true);
                ViewUtils.setGone(PersonalInfoFragment.this.content, false);
            }
        }.execute();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                // The checks run in a fixed order and stop at the first failure, showing one
                // message: driver loaded, gender chosen, at least one language ticked, birth date
                // set, and free text present when Other is ticked.
                if (driver == null) return;

                if (getString(R.string.gender).equals(gender)) {
                    ToastUtils.showMessage(getActivity(), R.string.pls_choose_gender);
                    return;
                }
                if(!chbArabic.isChecked() && !chbEnglish.isChecked() && !chbOther.isChecked()){
                    ToastUtils.showMessage(getActivity(), R.string.pls_choose_language);
                    return;
                }
                if(driver.getBirthDate() == null){
                    ToastUtils.showMessage(getActivity(), R.string.pls_enter_birthday);
                    return;
                }
                if(chbOther.isChecked() && TextUtils.isEmpty(etOther.getText())){
                    ToastUtils.showMessage(getActivity(), R.string.pls_set_language);
                    return;
                }
                // The list holds the enum values for Arabic and English plus the raw typed text
                // for Other, in that order.
                List<String> languages = new ArrayList<>();
                if(chbArabic.isChecked()) languages.add(Language.ARABIC.getValue());
                if(chbEnglish.isChecked()) languages.add(Language.ENGLISH.getValue());
                if(chbOther.isChecked()) languages.add(etOther.getText().toString());

                driver.setLanguages(languages);
                driver.setFirstName(etFirstName.getText().toString());
                driver.setLastName(etLastName.getText().toString());
                driver.setEmail(etEmail.getText().toString());
                // The email text is also used as the login.
                driver.setLogin(etEmail.getText().toString());
                // Any '+' typed in the code box is removed and a single '+' is put in front, and
                // the number is trimmed. For example, code "+44" and phone " 123 " give "+44123".
                driver.setPhone("+" + etPhoneCode.getText().toString().replaceAll("\\+", "") + etPhone.getText().toString().trim());
                driver.setMale(getString(R.string.male).equalsIgnoreCase(gender));

                PermissionUtils.hideKeyboard(etFirstName);
                PermissionUtils.hideKeyboard(etLastName);
                updateDriver();
                break;

            case R.id.layoutBirthday:
                showDatePicker();
                break;
        }
    }

    private void updateOtherLanguage(CompoundButton v, boolean isChecked) {
        // When Other is unticked, the box is emptied so stale text cannot be saved later.
        etOther.setEnabled(isChecked);

        if(!isChecked){
            etOther.setText("");
        }
    }

    private void openCountryList(View v) {
        // Launched from the host activity with request code 8, the same code onActivityResult
        // checks for.
        Intent intent = new Intent(getActivity(), CountryListActivity.class);
        getActivity().startActivityForResult(intent, 8);
    }

    /**
     * Confirm handler for the pre-Lollipop dialog. It builds a fresh calendar from the picker,
     * which keeps the current time of day. The date goes straight onto the driver and into the
     * label, so it does not wait for Save.
     */
    private void onBirthDateSelected(DatePicker datePicker, MaterialDialog materialDialog, DialogAction dialogAction){
        birthDateCalendar = new GregorianCalendar();
        birthDateCalendar.set(Calendar.YEAR, datePicker.getYear());
        // DatePicker months and Calendar.MONTH are both zero-based, so the value is passed through
        // unchanged.
        birthDateCalendar.set(Calendar.MONTH, datePicker.getMonth());
        birthDateCalendar.set(Calendar.DATE, datePicker.getDayOfMonth());

        if(driver != null) driver.setBirthDate(birthDateCalendar.getTime());
        tvDateTime.setText(DateUtils.formatDisplayDate(birthDateCalendar.getTime()));

        materialDialog.dismiss();

    }

    /**
     * Date-set callback of the platform DatePickerDialog. It only updates the shared calendar, not
     * the driver or the label.
     */
    private void updateBirthDate(DatePicker datePicker, int year, int month, int dayOfMonth){
        birthDateCalendar.set(Calendar.YEAR, year);
        birthDateCalendar.set(Calendar.MONTH, month);
        birthDateCalendar.set(Calendar.DATE, dayOfMonth);
    }

    /**
     * Replaces the default positive-button action, so it reads the picker directly and has to
     * dismiss the dialog itself.
     */
    private void onDatePickerConfirmed(DatePickerDialog dialog, View v){
        birthDateCalendar.set(Calendar.YEAR, dialog.getDatePicker().getYear());
        birthDateCalendar.set(Calendar.MONTH, dialog.getDatePicker().getMonth());
        birthDateCalendar.set(Calendar.DATE, dialog.getDatePicker().getDayOfMonth());

        if(driver != null) driver.setBirthDate(birthDateCalendar.getTime());
        tvDateTime.setText(DateUtils.formatDisplayDate(birthDateCalendar.getTime()));

        dialog.dismiss();
    }

    /**
     * Copies the loaded driver into the widgets. It must run after onViewCreated has looked up the
     * views and set up the gender spinner.
     */
    private void fillFormFromDriver() {
        etFirstName.setText(driver.getFirstName());
        etLastName.setText(driver.getLastName());
        etEmail.setText(driver.getEmail());
        phoneNumberUtil = App.getPhoneNumberUtil();

        // The phone number is split into country code and national number for the two boxes, with
        // "AE" passed alongside it. If that throws, the error is only printed and both boxes keep
        // their current text.
        if(!TextUtils.isEmpty(driver.getPhone())) {
            try {
                Phonenumber.PhoneNumber phoneNumber = phoneNumberUtil.parse(driver.getPhone(), "AE");
                etPhoneCode.setText("" + phoneNumber.getCountryCode());
                etPhone.setText("" + phoneNumber.getNationalNumber());
            } catch (NumberParseException e) {
                e.printStackTrace();
            }
        } else {
            etPhone.setText("");
        }

        // Spinner positions come from setupGenderSpinner: 0 is the placeholder, 1 is male and 2 is
        // female. A driver who is not male therefore always shows female, never the placeholder.
        if(driver.isMale()){
            genderList.setSelection(1);
            gender = getString(R.string.male);
        } else {
            genderList.setSelection(2);
            gender = getString(R.string.female);
        }

        if(driver.getBirthDate() != null)
            tvDateTime.setText(DateUtils.formatDisplayDate(driver.getBirthDate()));

        if(driver.getLanguages() != null){
            chbArabic.setChecked(driver.getLanguages().contains(Language.ARABIC.getValue()));
            chbEnglish.setChecked(driver.getLanguages().contains(Language.ENGLISH.getValue()));

            // Every value other than Arabic or English ticks Other. Ticking runs
            // updateOtherLanguage first, which enables the box, and the text is set afterwards.
            // When several such values exist, the last one is shown.
            for (String language : driver.getLanguages()) {
                if(!language.equals(Language.ARABIC.getValue()) && !language.equals(Language.ENGLISH.getValue())){
                    chbOther.setChecked(true);

                    etOther.setText(language);
                }
            }
        }
    }

    /**
     * Runs on the CountryLoadTask background thread and sets the field read later by
     * setupCountrySpinner.
     */
    private void loadMarketPlaceItems(){
        try {
            marketPlaceItems = apiClient.getCountry();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private ArrayList<MarketPlaceItem> marketPlaceItems;
    private MarketPlaceItem placeItem;

    private void setupCountrySpinner(){
        List<SelectItem> countryItems = buildCountryItems();

        // The spinner rows come from buildCountryItems, in the same order as marketPlaceItems, so
        // a spinner position is also an index into that list.
        ArrayAdapter<SelectItem> adapter = new ArrayAdapter<SelectItem>(getActivity(),  android.R.layout.simple_spinner_item, countryItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countryList.setAdapter(adapter);
        // The country is only shown here; the user cannot change it.
        countryList.setEnabled(false);

        String code = AppPreferences.getCountryCode();
        int idx = 0;
        // The item whose short name matches the saved country code is selected. The loop keeps
        // going after a match and idx counts every item, null ones included, so positions stay
        // aligned and the last match wins.
        if(marketPlaceItems != null && marketPlaceItems.size() > 0 ) {
            for (MarketPlaceItem placeItem : marketPlaceItems) {
                if(placeItem != null && placeItem.getCountry() != null){
                    if(code.equalsIgnoreCase(placeItem.getCountry().getShortName())){
                        countryList.setSelection(idx);
                    }
                }
                idx++;
            }
        } else {
            countryList.setSelection(0);
        }

        countryList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // ArrayAdapter uses an item's position as its id, so this indexes marketPlaceItems
                // by the selected position. A short name of "SA" picks the SA phone code; every
                // other country picks the AE code.
                placeItem = marketPlaceItems.get((int)countryList.getSelectedItemId());
                if("SA".equalsIgnoreCase(placeItem.getCountry().getShortName())){
                    etPhoneCode.setText(getString(R.string.phone_code_sa));
                }else{
                    etPhoneCode.setText(getString(R.string.phone_code_ae));                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void setupGenderSpinner(){
        List<String> genders = new ArrayList<>();
        // The placeholder is position 0 and is selected first, so Save rejects the form until male
        // or female is chosen.
        genders.add(getString(R.string.gender));
        genders.add(getString(R.string.male));
        genders.add(getString(R.string.female));

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),  android.R.layout.simple_list_item_1, genders);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderList.setAdapter(adapter);
        genderList.setSelection(0);

        genderList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the shown text. Save compares it case-insensitively with the male string
                // to set isMale.
                gender = genderList.getSelectedItem().toString();
            }

            public void onNothingSelected(AdapterView<?> parent) {
                gender = getString(R.string.gender);
            }
        });
    }

    private void showDatePicker() {
        // The calendar only sets the starting date of the picker. It is kept between openings, so
        // the picker reopens on the last chosen date.
        if(birthDateCalendar == null) birthDateCalendar = new GregorianCalendar();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            View view = getLayoutInflater().inflate(R.layout.date_view, null);
            DatePicker datePicker = view.findViewById(R.id.date_picker);

            // Dates after now cannot be chosen, on both paths.
            datePicker.setMaxDate(System.currentTimeMillis());

            FragmentActivity activity = getActivity();
            Objects.requireNonNull(activity);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
            builder.title(getString(R.string.date_of_birth));
            builder.customView(view, false);
            builder.onPositive((materialDialog, dialogAction) -> onBirthDateSelected(datePicker, materialDialog, dialogAction));
            builder.onNegative((materialDialog, dialogAction) -> materialDialog.dismiss());
            builder.autoDismiss(false);
            builder.positiveText(R.string.done);
            builder.negativeText(android.R.string.cancel);
            datePickerDialog = builder.build();

            datePickerDialog.show();
        } else {
            FragmentActivity activity = getActivity();
            Objects.requireNonNull(activity);
            // Opens on the date held in birthDateCalendar. The listener is the one that the
            // confirm handler below replaces.
            DatePickerDialog datePickerDialog = new DatePickerDialog(activity, R.style.MyDatePickerDialogTheme, (view, year, monthOfYear, dayOfMonth) -> {
                updateBirthDate(view, year, monthOfYear, dayOfMonth);
            }, birthDateCalendar.get(Calendar.YEAR), birthDateCalendar.get(Calendar.MONTH), birthDateCalendar.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            datePickerDialog.show();

            // The buttons are fetched after show(), because an AlertDialog creates them only when
            // it is shown; before that getButton returns null.
            Button buttonOK = datePickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE);
            Objects.requireNonNull(getContext());
            buttonOK.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            buttonOK.setTextColor(ContextCompat.getColor(getContext(), R.color.main_bg));

            datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)
                    .setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            datePickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(getContext(), R.color.main_bg));

            // Replacing the positive click keeps the default handling from running, so the date is
            // saved through onDatePickerConfirmed.
            buttonOK.setOnClickListener(v -> {
                onDatePickerConfirmed(datePickerDialog, v);
            });
        }
    }

    /**
     * Sends the edited driver with DriverRequestTask. A response counts as success only when it
     * returns a driver with an id; anything else shows a generic error.
     */
    private void updateDriver() {
        new DriverRequestTask(getActivity(), publicService, driver) {
            @Override
            protected void onSuccess(Driver driver) {
                super.onSuccess(driver);
                if (driver != null && driver.getId() != null) {
                    ToastUtils.showMessage(PersonalInfoFragment.this.getActivity(), R.string.success);
                } else {
                    ToastUtils.showMessage(PersonalInfoFragment.this.getActivity(), R.string.error);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Only request errors show a message here. Other exceptions get no toast of their
                // own in this method.
                if (e instanceof RequestException) {
                    ToastUtils.showError(PersonalInfoFragment.this.getActivity(), ((RequestException) e).getMessage());
                }
            }
        }.start();
    }

    private List<SelectItem> buildCountryItems() {
        List<SelectItem> items = new ArrayList<>();
        // Returns an empty list when the fetch failed, which leaves the spinner empty.
        if(marketPlaceItems == null) return items;
        for (MarketPlaceItem item : marketPlaceItems) {
            // Each row pairs the market place id with the country name shown to the user.
            items.add(new SelectItem(item.getMarketPlaceId(), item.getCountry().getCountryName()));
        }
        return items;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the request-code-8 launch in openCountryList is handled.
        // It puts the chosen country's phone code into the code box, and Save later strips any '+'
        // from it.
        if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                CountryItem selectedItem = (CountryItem) data.getSerializableExtra("countryItem");
                if (selectedItem != null) {
                    etPhoneCode.setText(selectedItem.getPhoneCode());
                }
            }
        }
    }
}
