/*
 * Collects the identity card and driving license details for one wizard step: numbers typed into
 * edit fields, expiry dates chosen in a date dialog, and document images picked from storage or
 * taken with the camera. Each image slot has a request code (2002, 2003, 2005, 2006, 9000, 9001).
 * That code passes from the click through the permission request, the picker or camera intent and
 * onActivityResult to uploadFile, which records the server-returned id under it in
 * transferRecordMaps. applyUploadedImageUrls then uses those ids to show each uploaded image and
 * copy its url or id into the wizard-state Driver, which Save validates before moving on. The
 * Driver, the map and the pending camera Uri are kept across recreation through the saved instance
 * state.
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
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.data.Driver;
import com.miretor.wingdriver.data.FileUploadMultipleData;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.FileUploadTask;
import com.miretor.wingdriver.utility.DateUtils;
import com.miretor.wingdriver.utility.FileUtils;
import com.miretor.wingdriver.utility.FontUtils;
import com.miretor.wingdriver.utility.ImageUtils;
import com.miretor.wingdriver.utility.PermissionUtils;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.utility.base.BaseFragment;
import com.miretor.wingdriver.utility.wizard.WizardState;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Picasso;
import com.thabit.driver.R;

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

public class DocumentsStepFragment extends BaseFragment implements View.OnClickListener {

    private View content;
    private ImageView emiratesIdFrontButton;
    /**
     * Bound to imgIdCard and imgLicense in onViewCreated, and clicking them starts the 9000 and
     * 9001 image flows.
     */
    ImageView idCardImageView, licenseImageView;
    private ImageView emiratesIdBackButton;
    private ImageView driveLicenseButton;
    private ImageView yourPhotoButton;
    private TextView emiratIdFront;
    private TextView emiratIdBack;
    private TextView driveLicense;
    private TextView yourPhoto;
    private TextView etIdCardExpiry;
    private TextView etLicenseExpiry;
    private MaterialEditText etLicenseNo;
    private MaterialEditText etIdCardNumber;
    private ImageView emiratesIdFrontImage;
    private ImageView emiratesIdBackImage;
    private ImageView driveLicenseImage;
    private ImageView yourPhotoImage;
    private Button btnSave;
    private Button btnPrev;
    private ProgressBar progressBar;
    private boolean isLoadedIdFrontImage = false;
    private boolean isLoadedIdBackImage = false;
    private boolean isLoadedDriveLicenseImage = false;
    private boolean isLoadedYourPhotoImage = false;
    /**
     * Holds the MaterialDialog built for the date picker below Lollipop.
     */
    private MaterialDialog datePickerDialog;
    /**
     * Shared by both expiry fields and created lazily in showDatePicker. The Lollipop-and-later
     * dialog opens on its last value, so after an ID expiry is chosen the license picker starts on
     * that same date.
     */
    private GregorianCalendar expiryDateCalendar;
    /**
     * Output Uri handed to the camera. onActivityResult falls back to it when the result carries
     * neither a data Uri nor a "data" bitmap, and it is saved in the instance state so it outlives
     * recreation while the camera app is in front.
     */
    private Uri m_imgUri;

    @WizardState
    private Driver driver;

    /**
     * Results from every upload since the last pause. applyUploadedImageUrls walks the whole list
     * on each upload.
     */
    private List<FileUploadMultipleData> uploadResults = new ArrayList<>();

    /**
     * Maps a slot request code to the id of the last result returned by that slot's upload.
     * onResume clears it.
     */
    private HashMap<Integer, Long> transferRecordMaps = new HashMap<>();

    /**
     * Slot code remembered while a permission request is pending. Zero means no slot, and
     * onRequestPermissionsResult then does nothing.
     */
    private int keyImageUpload = 0;

    /**
     * Copies the year, month and day from the platform dialog into the shared calendar, so the
     * time of day kept there is left unchanged.
     */
    private void onDatePickerConfirmed(DatePickerDialog dialog, TextView textView, int dateReq, View v) {
        expiryDateCalendar.set(Calendar.YEAR, dialog.getDatePicker().getYear());
        expiryDateCalendar.set(Calendar.MONTH, dialog.getDatePicker().getMonth());
        expiryDateCalendar.set(Calendar.DAY_OF_MONTH, dialog.getDatePicker().getDayOfMonth());

        // Two forms are written: formatDate for the driver field sent onward, and
        // formatDisplayDate for the text view and the readable-format driver field.
        String formattedDate = DateUtils.formatDate(expiryDateCalendar.getTime());

        textView.setText(DateUtils.formatDisplayDate(expiryDateCalendar.getTime()));
        // dateReq 1 is the ID card expiry and 2 is the license expiry. Any other value only
        // updates the text view.
        if (dateReq == 1) {
            driver.setIdExpiry(formattedDate);
            driver.setIdExpiryReadableFormat(textView.getText().toString());
        } else if (dateReq == 2) {
            driver.setLicenseExpiry(formattedDate);
            driver.setLicenseExpiryReadableFormat(textView.getText().toString());
        }

        // Needed because the positive button's listener was replaced in showDatePicker, which
        // stops the dialog closing by itself.
        dialog.dismiss();

    }

    /**
     * Position 0, the first entry of entryvalues_choose_image, opens a picker, and any other
     * position goes to the camera. type is the slot code and becomes the activity request code.
     */
    private boolean onImageSourceSelected(int type, MaterialDialog dialog, View itemView, int position, CharSequence text) {
        Intent intent = new Intent();

        if (position == 0) {
            // From KitKat, ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE offers only content that
            // can be opened as a stream, and EXTRA_LOCAL_ONLY asks for items already on the
            // device.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            } else {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            }
            intent.setType("image/*");
            startActivityForResult(intent, type);

        } else {
            // check for camera permission
            if (!PermissionUtils.hasCameraPermission(getActivity())) {
                // Code 1005 is answered in onRequestPermissionsResult, which launches the camera
                // for keyImageUpload rather than for type, so the caller must already have stored
                // the slot there.
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        1005);

            } else {
                launchCamera(type);
            }
        }

        return true;
    }

    /**
     * Restores the values written in onSaveInstanceState. The keys "driver",
     * "transferRecordMaps" and "m_imgUri" must match those used there.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // The map restored here is emptied again in onResume, which follows this call in the
            // lifecycle.
            driver = (Driver) savedInstanceState.getSerializable("driver");

            transferRecordMaps = (HashMap<Integer, Long>) savedInstanceState.getSerializable("transferRecordMaps");
            m_imgUri = savedInstanceState.getParcelable("m_imgUri");

        }
    }

    /**
     * The source dialog opens right away only when storage access is already held. Otherwise
     * permission is requested with code 1002, and the dialog is reopened later for this slot,
     * kept in keyImageUpload.
     */
    private void requestStorageAndPickImage(int requestCode) {
        keyImageUpload = requestCode;
        if (!PermissionUtils.hasStoragePermission(getActivity())) {
            requestPermissions(
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1002);
        } else {
            showImageSourceDialog(requestCode);
        }
    }

    /**
     * Builds the same picker intent as position 0 of onImageSourceSelected. Its only caller is the
     * 1003 branch of onRequestPermissionsResult.
     */
    private void pickImageFromGallery(int type) {
        Intent intent = new Intent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.setType("image/*");
        startActivityForResult(intent, type);

    }

    private void loadImageInto(final ImageView imageView, final String url) {
        // Null or empty urls are ignored, so an empty slot keeps whatever the view already shows.
        if (url != null && !TextUtils.isEmpty(url)) {
            Picasso.get()
                    .load(url)
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            // GONE rather than INVISIBLE, so a slot whose download fails also
                            // gives up its space in the layout.
                            imageView.setVisibility(View.GONE);
                        }
                    });
        }
    }

    /**
     * Builds a fresh calendar on each confirm, so the shared calendar takes the current time of
     * day along with the picked date.
     */
    private void onLegacyDatePickerConfirmed(DatePicker datePicker, TextView textView, int dateReq, MaterialDialog dialog, DialogAction which) {
        expiryDateCalendar = new GregorianCalendar();
        expiryDateCalendar.set(Calendar.YEAR, datePicker.getYear());
        expiryDateCalendar.set(Calendar.MONTH, datePicker.getMonth());
        expiryDateCalendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
        // The text view is set first, and its text is then copied into the readable-format driver
        // field below.
        textView.setText(DateUtils.formatDisplayDate(expiryDateCalendar.getTime()));

        String formattedDate = DateUtils.formatDate(expiryDateCalendar.getTime());

        if (dateReq == 1) {
            driver.setIdExpiry(formattedDate);
            driver.setIdExpiryReadableFormat(textView.getText().toString());
        } else if (dateReq == 2) {
            driver.setLicenseExpiry(formattedDate);
            driver.setLicenseExpiryReadableFormat(textView.getText().toString());
        }

        dialog.dismiss();
    }

    private void showDatePicker(TextView textView, int dateReq) {
        if (expiryDateCalendar == null) {
            expiryDateCalendar = new GregorianCalendar();
        }

        // Allowed range runs from six months ahead to fifty years ahead of today, so a document
        // expiring in four months cannot be picked.
        Calendar maxCal = Calendar.getInstance();
        maxCal.add(Calendar.YEAR, 50);

        Calendar minCal = Calendar.getInstance();
        minCal.add(Calendar.MONTH, 6);

        // Below Lollipop a date_view layout is shown inside a MaterialDialog, and from Lollipop
        // the platform DatePickerDialog is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            View view = this.getLayoutInflater().inflate(R.layout.date_view, null);
            DatePicker datePicker = view.findViewById(R.id.date_picker);

            datePicker.setMaxDate(maxCal.getTimeInMillis());
            datePicker.setMinDate(minCal.getTimeInMillis());

            MaterialDialog.Builder builder = new MaterialDialog.Builder(Objects.requireNonNull(getContext()));
            builder.title(getString(R.string.date_of_birth));

            builder.customView(view, false);

            // handle callbacks for the buttons
            builder.onPositive((dialog, which) -> onLegacyDatePickerConfirmed(datePicker, textView, dateReq, dialog, which));
            builder.onNegative((dialog, which) -> dialog.dismiss());

            // With autoDismiss off, only the two callbacks above close the dialog, and the
            // positive one does so after saving the date.
            builder.autoDismiss(false);
            builder.positiveText(R.string.done);
            builder.negativeText(android.R.string.cancel);

            // get the dialog and show
            datePickerDialog = builder.build();
            datePickerDialog.show();
        } else {
            // Left empty because the positive button is rewired after show and
            // onDatePickerConfirmed reads the date straight from the picker.
            DatePickerDialog.OnDateSetListener dateSetListener = (view, year, month, day) -> {

            };

            // The dialog opens on the shared calendar's date, which is today the first time.
            int year = expiryDateCalendar.get(Calendar.YEAR);
            int month = expiryDateCalendar.get(Calendar.MONTH);
            int day = expiryDateCalendar.get(Calendar.DAY_OF_MONTH);

            final DatePickerDialog pickerDialog = new DatePickerDialog(Objects.requireNonNull(getActivity()), R.style.MyDatePickerDialogTheme, dateSetListener, year, month, day);

            pickerDialog.getDatePicker().setMaxDate(maxCal.getTimeInMillis());
            pickerDialog.getDatePicker().setMinDate(minCal.getTimeInMillis());

            // show must come first because the dialog's buttons can only be fetched once it has
            // been shown.
            pickerDialog.show();

            final Button okButton = pickerDialog.getButton(DatePickerDialog.BUTTON_POSITIVE);
            okButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            okButton.setTextColor(ContextCompat.getColor(getContext(), R.color.main_bg));

            pickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE)
                    .setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            pickerDialog.getButton(DatePickerDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getContext(), R.color.main_bg));

            // Replacing the click listener means the platform dialog no longer closes or calls
            // dateSetListener by itself. onDatePickerConfirmed saves the date and dismisses it.
            okButton.setOnClickListener(view -> onDatePickerConfirmed(pickerDialog, textView, dateReq, view));

        }
    }

    private void showImageSourceDialog(int type) {
        String title = getString(R.string.message_select_or_take);

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(title);
        builder.widgetColor(Color.parseColor("#2e3359"));
        builder.choiceWidgetColor(ColorStateList.valueOf(Color.parseColor("#2e3359")));

        builder.items(R.array.entryvalues_choose_image);

        // -1 preselects no item. The chosen position is passed to onImageSourceSelected together
        // with the slot code captured here.
        builder.itemsCallbackSingleChoice(-1, (dialog, itemView, position, text) -> onImageSourceSelected(type, dialog, itemView, position, text));
        builder.positiveText(R.string.choose);
        builder.positiveColor(Color.parseColor("#2e3359"));

        MaterialDialog materialDialog = builder.build();
        materialDialog.show();

    }

    private void launchCamera(int type) {
        Intent cameraImage;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            m_imgUri = PermissionUtils.createImageUri(getActivity());
            cameraImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraImage.putExtra(MediaStore.EXTRA_OUTPUT, m_imgUri);
            // The camera writes the full photo to EXTRA_OUTPUT, and the slot code comes back as
            // the request code in onActivityResult.
            startActivityForResult(cameraImage, type);
        } else {
            m_imgUri = PermissionUtils.createImageFileUri();
            cameraImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraImage.putExtra(MediaStore.EXTRA_OUTPUT, m_imgUri);
            startActivityForResult(cameraImage, type);
        }
    }

    /**
     * Matches every upload result gathered so far to its slot by comparing the result id with the
     * id recorded under each request code: 2003 ID back, 2002 ID front, 2005 and 9001 license,
     * 2006 photo, 9000 ID card. The first matching branch wins, and a result whose id is recorded
     * under no code is skipped. Every earlier result still in uploadResults is applied again on each
     * run.
     */
    private void applyUploadedImageUrls() {
        for (int i = 0; i < uploadResults.size(); i++) {
            FileUploadMultipleData imageData = uploadResults.get(i);
            if (transferRecordMaps.get(2003) != null
                    && transferRecordMaps.get(2003).equals(imageData.getId())) {
                loadImageInto(emiratesIdBackImage, imageData.getUrl());
                driver.setEmiratesIdBack(imageData.getUrl());
            } else if (transferRecordMaps.get(2002) != null
                    && transferRecordMaps.get(2002).equals(imageData.getId())) {
                loadImageInto(emiratesIdFrontImage, imageData.getUrl());
                driver.setEmiratesIdFront(imageData.getUrl());
            } else if (transferRecordMaps.get(2005) != null
                    && transferRecordMaps.get(2005).equals(imageData.getId())) {
                loadImageInto(driveLicenseImage, imageData.getUrl());

                driver.setLicenseImage(imageData.getUrl());
            } else if (transferRecordMaps.get(2006) != null
                    && transferRecordMaps.get(2006).equals(imageData.getId())) {
                loadImageInto(yourPhotoImage, imageData.getUrl());
                driver.setPhoto(imageData.getUrl());
            } else if (transferRecordMaps.get(9000) != null
                    && transferRecordMaps.get(9000).equals(imageData.getId())) {
                // The 9000 slot stores only the id, through setEmiratesIdFrontId. The 9001 slot
                // stores both the id and the url: the id is checked on Save, and the url is what
                // onViewCreated reloads.
                loadImageInto(idCardImageView, imageData.getUrl());
                driver.setEmiratesIdFrontId(imageData.getId());
            } else if (transferRecordMaps.get(9001) != null
                    && transferRecordMaps.get(9001).equals(imageData.getId())) {
                loadImageInto(licenseImageView, imageData.getUrl());
                driver.setLicenseImageId(imageData.getId());
                driver.setLicenseImageUrl(imageData.getUrl());
            }

        }
    }

    /**
     * Uploads the image file and records the returned ids under the request code.
     *
     * @param imageFile The file
     **/
    private void uploadFile(File imageFile, final Integer requestCode) {
        // The progress bar stays visible until either onSuccess or onException hides it.
        progressBar.setVisibility(View.VISIBLE);

        new FileUploadTask(getActivity(), publicService, imageFile, false, false) {
            @Override
            protected void onSuccess(ArrayList<FileUploadMultipleData> results) {
                super.onSuccess(results);

                progressBar.setVisibility(View.GONE);

                // Appended, not replaced, so applyUploadedImageUrls also sees earlier results
                // gathered since the last pause.
                uploadResults.addAll(results);

                // Each pass overwrites the same key, so only the last id is kept. If results with
                // ids 41 and 42 come back for code 9001, the map holds 42 and only 42's url
                // reaches the license slot.
                for (final FileUploadMultipleData result : results) {
                    transferRecordMaps.put(requestCode, result.getId());
                }
                // Runs on every success, so results already applied are matched and applied again.
                applyUploadedImageUrls();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // A 401 is handed to the host's logout only when the host is a
                // BaseActivity2. Otherwise it is dropped. Other request errors show the server
                // message. SocketTimeoutException is an IOException, so both show the
                // no-connection message.
                super.onException(e);
                progressBar.setVisibility(View.GONE);
                if (e instanceof RequestException) {
                    RequestException exception = (RequestException) e;

                    if (exception.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        if (getActivity() instanceof BaseActivity2) {
                            BaseActivity2 baseActivity = (BaseActivity2) getActivity();
                            baseActivity.logout(baseActivity);
                        }
                    } else {
                        ToastUtils.showMessage(getActivity(), exception.getMessage());
                    }
                } else if (e instanceof SocketTimeoutException || e instanceof IOException) {
                    ToastUtils.showMessage(getActivity(), R.string.no_internet_con);
                } else {
                    ToastUtils.showMessage(getActivity(), R.string.error);
                }
            }
        }.start();
    }

    /**
     * Scales the image at the given path and uploads it
     */
    private void uploadImageFromPath(String filePath, int requestCode) {

        // A null path means FileUtils.getPath could not resolve the Uri, so nothing is uploaded
        // and a toast is shown.
        if (filePath == null) {
            ToastUtils.showMessage(getActivity(), getResources().getString(R.string.toast_filepath_problem));
        } else {
            File imageFile = new File(filePath);

            // The file passed on is the one returned by resize with 1000 by 1000 bounds, not the
            // original pick.
            imageFile = ImageUtils.resize(imageFile, 1000, 1000);

            uploadFile(imageFile, requestCode);
        }
    }

    private void clearTransferRecords() {
        // Called from onResume, after which no earlier result id matches any slot in
        // applyUploadedImageUrls.
        transferRecordMaps.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a completed pick or photo for one of the six image slot codes is handled here. The same code was passed to
        // startActivityForResult and is reused as the key in transferRecordMaps.
        if (resultCode == Activity.RESULT_OK && (requestCode == 2003
                || requestCode == 2002
                || requestCode == 2005
                || requestCode == 2006
                || requestCode == 9000
                || requestCode == 9001)) {
            // Sources are tried in order: a data Uri from a picker, then a "data" bitmap saved to
            // a file by FileUtils.saveBitmap, then the camera output Uri kept in m_imgUri.
            Uri uri = null;
            if (data != null && data.getData() != null) {
                uri = data.getData();
            } else if (data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                File file = FileUtils.saveBitmap(getActivity(), bitmap);
                if (file != null) {
                    uri = Uri.fromFile(file);
                }
            } else {
                uri = m_imgUri;
            }
            try {
                // A null uri ends the flow silently. getPath throws URISyntaxException, which is
                // caught below and shown as a toast and a log entry.
                if (uri != null) uploadImageFromPath(FileUtils.getPath(uri), requestCode);
            } catch (URISyntaxException e) {
                ToastUtils.showMessage(getActivity(), getString(R.string.get_file_error));
                Timber.e(e, "Unable to upload file from the given uri");
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Save checks the fields in a fixed order and stops at the first problem, showing "<label>
        // required!" for it.
        switch (v.getId()) {
            case R.id.btnPrev:
                previousStep();
                break;
            case R.id.btnSave:
                if (TextUtils.isEmpty(etIdCardNumber.getText())) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.id_card_no) + " required!");
                } else if (TextUtils.isEmpty(etIdCardExpiry.getText())) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.id_card_exp) + " required!");
                } else if (TextUtils.isEmpty(etLicenseNo.getText())) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.licenseNo) + " required!");
                } else if (TextUtils.isEmpty(etLicenseExpiry.getText())) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.license_exp) + " required!");
                } else if (driver.getLicenseImageId() == null || driver.getLicenseImageId() <= 0) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.license_image) + " required!");
                } else {
                    // Only the two numbers are copied here, because the expiry dates and image ids
                    // were already written into the driver when they were picked or uploaded.
                    driver.setIdNo(etIdCardNumber.getText().toString());
                    driver.setLicenseNo(etLicenseNo.getText().toString());
                    nextStep();
                }
                break;
            // dateReq 1 routes the chosen date to the ID fields and 2 to the license fields, in
            // onDatePickerConfirmed and onLegacyDatePickerConfirmed.
            case R.id.etIdCardExpiry:
                showDatePicker(etIdCardExpiry, 1);
                break;
            case R.id.etLicenseExpiry:
                showDatePicker(etLicenseExpiry, 2);
                break;
            // This case and the three slot cases below repeat the steps of
            // requestStorageAndPickImage for codes 2002, 2003, 2005 and 2006.
            case R.id.emiratesIdFrontButton:
                keyImageUpload = 2002;
                if (!PermissionUtils.hasStoragePermission(getActivity())) {
                    requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1002);
                } else {
                    showImageSourceDialog(2002);
                }
                break;
            case R.id.emiratesIdBackButton:
                keyImageUpload = 2003;
                if (!PermissionUtils.hasStoragePermission(getActivity())) {
                    requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1002);
                } else {
                    showImageSourceDialog(2003);
                }
                break;
            case R.id.driveLicenseButton:
                keyImageUpload = 2005;
                if (!PermissionUtils.hasStoragePermission(getActivity())) {
                    requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1002);
                } else {
                    showImageSourceDialog(2005);
                }
                break;
            case R.id.yourPhotoButton:
                keyImageUpload = 2006;
                if (!PermissionUtils.hasStoragePermission(getActivity())) {
                    requestPermissions(
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1002);
                } else {
                    showImageSourceDialog(2006);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.documents_step_view, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Results from before a pause are dropped, so a later upload re-applies only results that
        // arrive after it.
        if (uploadResults != null && !uploadResults.isEmpty()) {
            uploadResults.clear();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1002 continues only if both storage permissions are granted, reading their results
        // at indexes 0 and 1 in the order they were requested.
        if (requestCode == 1002 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            if (keyImageUpload != 0) {
                showImageSourceDialog(this.keyImageUpload);
            }
        }

        // The camera permission asked for in onImageSourceSelected. Once granted, the camera
        // starts for the slot remembered in keyImageUpload.
        if (requestCode == 1005 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (keyImageUpload != 0) {
                launchCamera(this.keyImageUpload);
            }
        }

        if (requestCode == 1003 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (keyImageUpload != 0) {
                pickImageFromGallery(this.keyImageUpload);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including after the picker or camera returns, so ids recorded
        // before that point no longer match any slot.
        clearTransferRecords();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match the ones read back in onActivityCreated.
        outState.putSerializable("driver", driver);
        outState.putSerializable("transferRecordMaps", transferRecordMaps);
        outState.putParcelable("m_imgUri", m_imgUri);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        content = view.findViewById(R.id.content);
        emiratesIdFrontButton = view.findViewById(R.id.emiratesIdFrontButton);

        etIdCardExpiry = view.findViewById(R.id.etIdCardExpiry);
        etLicenseExpiry = view.findViewById(R.id.etLicenseExpiry);

        etLicenseNo = view.findViewById(R.id.etLicenseNo);
        etIdCardNumber = view.findViewById(R.id.etIdCardNumber);

        idCardImageView = view.findViewById(R.id.imgIdCard);
        licenseImageView = view.findViewById(R.id.imgLicense);

        emiratesIdBackButton = view.findViewById(R.id.emiratesIdBackButton);
        driveLicenseButton = view.findViewById(R.id.driveLicenseButton);
        yourPhotoButton = view.findViewById(R.id.yourPhotoButton);

        emiratIdFront = view.findViewById(R.id.emiratIdFront);
        emiratIdBack = view.findViewById(R.id.emiratIdBack);
        driveLicense = view.findViewById(R.id.driveLicense);
        yourPhoto = view.findViewById(R.id.yourPhoto);

        emiratesIdFrontImage = view.findViewById(R.id.emiratesIdFrontImage);
        emiratesIdBackImage = view.findViewById(R.id.emiratesIdBackImage);
        driveLicenseImage = view.findViewById(R.id.driveLicenseImage);
        yourPhotoImage = view.findViewById(R.id.yourPhotoImage);
        progressBar = view.findViewById(R.id.pb_loading);

        FontUtils.applyFont("fonts/Blogger_Sans.otf", emiratIdFront, emiratIdBack, driveLicense, yourPhoto);

        btnSave = view.findViewById(R.id.btnSave);
        // btnSave, btnPrev and the two expiry fields send their clicks to this fragment's onClick.
        btnSave.setOnClickListener(this);

        btnPrev = view.findViewById(R.id.btnPrev);
        btnPrev.setOnClickListener(this);

        etIdCardExpiry.setOnClickListener(this);
        etLicenseExpiry.setOnClickListener(this);

        // Prefills the fields from the driver. If driver is null, the NullPointerException is
        // swallowed, the fields stay empty and the image listeners below are still set.
        try {
            if (driver.getIdNo() != null || !TextUtils.isEmpty(driver.getIdNo())) {
                etIdCardNumber.setText(driver.getIdNo());
            }

            if (driver.getIdExpiry() != null || !TextUtils.isEmpty(driver.getIdExpiry())) {
                etIdCardExpiry.setText(driver.getIdExpiryReadableFormat());
            }

            if (driver.getLicenseNo() != null || !TextUtils.isEmpty(driver.getLicenseNo())) {
                etLicenseNo.setText(driver.getLicenseNo());
            }

            if (driver.getLicenseExpiry() != null || !TextUtils.isEmpty(driver.getLicenseExpiry())) {
                etLicenseExpiry.setText(driver.getLicenseExpiryReadableFormat());
            }

            // Only the license image is reloaded from a stored url, and the ID card view stays
            // empty until a new upload.
            if (driver.getLicenseImageUrl() != null || !TextUtils.isEmpty(driver.getLicenseImageUrl())) {
                loadImageInto(licenseImageView, driver.getLicenseImageUrl());
            }

        } catch (NullPointerException ignored) {

        }
        // These image views go through requestStorageAndPickImage with codes 9000 and 9001, which
        // are matched again in onActivityResult and applyUploadedImageUrls.
        idCardImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStorageAndPickImage(9000);
            }
        });

        licenseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStorageAndPickImage(9001);
            }
        });
    }
}
