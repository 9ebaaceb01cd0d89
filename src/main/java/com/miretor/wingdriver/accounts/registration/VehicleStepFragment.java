/*
 * Collects the vehicle details for one step of a driver registration wizard, uploads a vehicle
 * photo and submits the registration. The driver object comes from wizard state or saved instance
 * state. onViewCreated copies its vehicle's make, model, body type, colour and registration year
 * into cached fields and labels. Picker dialogs and a year picker then write each new choice into
 * both the vehicle and those caches. Tapping the photo runs permission checks, then a
 * gallery-or-camera choice, then onActivityResult, which resolves a Uri, resizes the file and
 * uploads it, storing the returned image id and url on the driver. Save checks the required fields
 * and the image id, fills the vehicle and runs the registration task, which opens the OTP screen
 * on success.
 */
package com.miretor.wingdriver.accounts.registration;

import android.Manifest;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.accounts.RegistrationWizard;
import com.miretor.wingdriver.data.Driver;
import com.miretor.wingdriver.data.FileUploadData;
import com.miretor.wingdriver.data.FileUploadMultipleData;
import com.miretor.wingdriver.data.SelectItem;
import com.miretor.wingdriver.data.TaxiType;
import com.miretor.wingdriver.data.User;
import com.miretor.wingdriver.data.Vehicle;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.DriverRegistrationTask;
import com.miretor.wingdriver.ui.FileUploadTask;
import com.miretor.wingdriver.ui.user.CatalogPickerDialog;
import com.miretor.wingdriver.ui.user.SelectItemDialog;
import com.miretor.wingdriver.utility.AsyncCallTask;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.BundleUtils;
import com.miretor.wingdriver.utility.FileUtils;
import com.miretor.wingdriver.utility.ImageUtils;
import com.miretor.wingdriver.utility.PermissionUtils;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.utility.base.BaseFragment;
import com.miretor.wingdriver.utility.wizard.WizardState;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.squareup.picasso.Callback;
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

public class VehicleStepFragment extends BaseFragment
        implements View.OnClickListener {

    /**
     * These codes are passed to the picker dialogs through BundleUtils.createArguments and come
     * back to the listeners, but each on*Selected handler ignores them, so each result is routed
     * by the listener object set on its dialog.
     */
    private static final int ChooseBodyType = 7;
    private static final int ChooseColor = 7;
    private static final int ChooseMake = 6;
    private static final int ChooseModel = 7;
    /**
     * Serves both as the activity-result code for the photo and as the pending value stored in
     * keyImageUpload.
     */
    private static final int IMAGE_PICKER_VEHICLE = 9003;
    /**
     * Permission request codes checked in onRequestPermissionsResult: storage pair, gallery and
     * camera respectively.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 1002;
    private static final int REQUEST_GALLERY = 1003;
    private static final int keyCameraPermission = 1005;
    // request code of the pending image pick, resumed once the permission is granted
    private int keyImageUpload = 0;
    private RelativeLayout layoutMake;
    private TextView tvMakeTitle;
    private TextView tvMake;
    private RelativeLayout layoutModel;
    private TextView tvModelTitle;
    private TextView tvModel;
    private RelativeLayout layoutBodyType;
    private TextView tvBodyTypeTitle;
    private TextView tvBodyType;
    private RelativeLayout layoutColor;
    private TextView tvColorTitle;
    private TextView tvColor;
    private RelativeLayout layoutRegistrationYear;
    private TextView tvRegistrationDateTitle;
    private TextView tvRegistrationYear;
    /**
     * Both the tap target that starts a photo pick and the target Picasso loads the uploaded image
     * into.
     */
    ImageView vehicleImage;
    private MaterialEditText etWeighCapacity;
    private ImageView vehicle_check_image;
    private MaterialEditText etRegistrationNumber;
    private MaterialEditText etRegNo;

    private ProgressBar progressBar;

    private Button btnSave;
    private Button btnPrev;

    /**
     * The driver being registered. Its vehicle, services, image id and image url are read and
     * written across this class, and a null value makes onViewCreated finish the host activity.
     */
    @WizardState
    private Driver driver;

    /**
     * The same object returned by driver.getVehicle() in onViewCreated, so edits land on the
     * driver's vehicle before save sets it again.
     */
    private Vehicle vehicle;

    /**
     * Output Uri given to the camera. It is saved across state restores because a camera result
     * intent can arrive without data, and onActivityResult then falls back to this Uri.
     */
    private Uri m_imgUri;
    /**
     * Cached selections mirrored into the vehicle; a null makeItem blocks both saving and opening
     * the model picker.
     */
    private SelectItem makeItem, modelItem, bodyTypeItem, colorItem;
    /**
     * Emptied in onPause whenever it holds entries.
     */
    private List<FileUploadData> uploadResults = new ArrayList<>();
    /**
     * Written to and restored from saved state, and emptied by clearTransferRecords on every
     * onResume.
     */
    private HashMap<Integer, Integer> transferRecordMaps = new HashMap<>();
    private User user;
    private AsyncCallTask<Driver> authenticationTask;
    private MaterialDialog loadingDialog;
    private View content;

    /**
     * Sends the current driver to the server. A returned driver with an id opens the OTP screen
     * carrying that id and phone; a null driver or missing id shows a generic error. After the
     * base handling, a failing RequestException has its message shown as a toast, and other
     * exceptions get only the base handling.
     */
    public void submitDriverRegistration() {
        DriverRegistrationTask driverRegistrationTask = new DriverRegistrationTask(getActivity(),
                publicService, driver) {
            @Override
            protected void onSuccess(Driver driver) {
                super.onSuccess(driver);
                if (driver != null && driver.getId() != null) {
                    try {
                        Intent intent = new Intent(getActivity(), OTPScreen.class);
                        intent.putExtra("userId", driver.getId());
                        intent.putExtra("USER_PHONE", driver.getPhone());
                        startActivity(intent);
                    } catch (NullPointerException e) {
                        ToastUtils.showMessage(getActivity(), e.getMessage() + "");
                    }

                } else {
                    ToastUtils.showError(getActivity(), R.string.error);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (e instanceof RequestException) {
                    RequestException requestException = (RequestException) e;
                    ToastUtils.showMessage(getActivity(), requestException.getMessage());
                }
            }
        };
        driverRegistrationTask.execute();
    }

    /**
     * Loads the vehicle image into the given view, hiding the view if loading fails.
     */
    private void loadVehicleImage(ImageView vehicleImage, String url) {
        // A null or empty url leaves the view untouched; a failed load hides the view, and the
        // success callback does nothing.
        if (url != null && !TextUtils.isEmpty(url)) {
            Picasso.get().load(url).into(vehicleImage, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Exception e) {
                    vehicleImage.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Updates the cache, the vehicle and the label together so that save and the next picker open
     * see the same colour.
     */
    private void onColorSelected(int requestCode, SelectItem selectedItem) {
        this.colorItem = selectedItem;
        vehicle.setColor(selectedItem);
        tvColor.setText(selectedItem.getName());
    }

    /**
     * Offers years 1980 through the current calendar year. The stored year is preselected when it
     * is above 1979, otherwise the current year is. For example, a stored 2015 opens on 2015,
     * while null or 1975 opens on the current year. The vehicle is read from the driver at call
     * time rather than from the vehicle field.
     */
    private void showRegistrationYearPicker() {
        final Vehicle vehicle = driver.getVehicle();
        View dialogView = getLayoutInflater().inflate(R.layout.number_picker, null);
        final NumberPicker numberPicker = dialogView.findViewById(R.id.numberPicker);
        numberPicker.setMinValue(1980);
        GregorianCalendar calendar = new GregorianCalendar();
        numberPicker.setMaxValue(calendar.get(Calendar.YEAR));
        if (vehicle.getRegYear() != null && vehicle.getRegYear() > 1979) {
            numberPicker.setValue(vehicle.getRegYear());
        } else {
            numberPicker.setValue(calendar.get(Calendar.YEAR));
        }

        // requireNonNull throws if the fragment is no longer attached. Only the positive button
        // writes the year; the negative button just dismisses.
        new MaterialDialog.Builder(Objects.requireNonNull(getActivity()))
                .title(R.string.registration_year)
                .customView(dialogView, false)
                .positiveText(R.string.done)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) ->
                        onRegistrationYearSelected(vehicle, numberPicker, dialog, which))
                .onNegative((dialog, which) -> dialog.dismiss())
                .positiveColor(Color.parseColor("#2e3359"))
                .negativeColor(Color.parseColor("#2e3359"))
                .build().show();
    }

    private void onModelSelected(int requestCode, SelectItem selectedItem) {
        this.modelItem = selectedItem;
        vehicle.setModel(selectedItem);
        tvModel.setText(selectedItem.getName());
    }

    /**
     * The model picker queries with the make's code, so changing the make clears the model in the
     * cache, the vehicle and the label to keep the two consistent.
     */
    private void onMakeSelected(int requestCode, SelectItem selectedItem) {
        this.makeItem = selectedItem;
        vehicle.setMake(selectedItem);
        // reset model;
        modelItem = null;
        vehicle.setModel(null);
        tvMake.setText(selectedItem.getName());
        tvModel.setText("");
    }

    private void onBodyTypeSelected(int requestCode, SelectItem selectedItem) {
        this.bodyTypeItem = selectedItem;
        vehicle.setBodyType(selectedItem);
        tvBodyType.setText(selectedItem.getName());
    }

    /**
     * Writes the picked year to the vehicle captured when the dialog opened and shows it as text;
     * the dialog and action arguments are not used.
     */
    private void onRegistrationYearSelected(final Vehicle vehicle, final NumberPicker numberPicker, MaterialDialog dialog, DialogAction which) {
        vehicle.setRegYear(numberPicker.getValue());
        tvRegistrationYear.setText(numberPicker.getValue() + "");
    }

    /**
     * Reads back the three keys written in onSaveInstanceState; with no saved state the existing
     * field values stay.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            driver = (Driver) savedInstanceState.getSerializable("driver");
            transferRecordMaps = (HashMap<Integer, Integer>) savedInstanceState.getSerializable("transferRecordMaps");
            m_imgUri = savedInstanceState.getParcelable("m_imgUri");
        }
    }

    /**
     * Index 0 of the item list opens a document picker for images. Any other index goes to the
     * camera: without camera permission it requests it and returns, and onRequestPermissionsResult
     * later launches the camera using keyImageUpload. Every path returns true.
     */
    private boolean onImageSourceSelected(int requestCode, MaterialDialog dialog, View itemView, int choice, CharSequence itemString) {
        Intent intent = new Intent();
        if (choice == 0) {
            // From KitKat the system document picker is used, restricted to openable, local
            // content; older versions fall back to GET_CONTENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(
                        Intent.EXTRA_LOCAL_ONLY, true);
            } else {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            }
            intent.setType("image/*");
            startActivityForResult(intent, requestCode);
        } else if (!PermissionUtils.hasCameraPermission(getActivity())) {

            requestPermissions(new String[]{Manifest.permission.CAMERA}, keyCameraPermission);
            return true;
        } else {
            launchCamera(requestCode);
        }


        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both IMAGE_PICKER_VEHICLE and 2003 are handled the same way. A cancelled pick or photo
        // uploads nothing.
        if (resultCode == Activity.RESULT_OK && (requestCode == IMAGE_PICKER_VEHICLE || requestCode == 2003)) {
            // The Uri is resolved in order: the result's data Uri first, then a thumbnail bitmap
            // under the "data" extra saved to a file, and finally m_imgUri from launchCamera,
            // since a camera given EXTRA_OUTPUT may return no data. If the bitmap cannot be saved,
            // uri stays null and nothing is uploaded.
            Uri uri = null;
            if (data != null && data.getData() != null) {
                uri = data.getData();
            } else if (data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                File image = FileUtils.saveBitmap(getActivity(), bitmap);
                if (image != null) {
                    uri = Uri.fromFile(image);
                }

            } else {
                uri = m_imgUri;
            }
            // process the image
            if (uri != null) {
                try {
                    // A URISyntaxException shows a toast and is logged. A null path is handled
                    // downstream in uploadImageFromPath.
                    String filePath = FileUtils.getPath(uri);
                    uploadImageFromPath(filePath, requestCode);
                } catch (URISyntaxException e) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.get_file_error));
                    Timber.e(e, "Unable to upload file from the given uri");
                }
            }
        }

    }

    /**
     * Dispatches every click registered in onViewCreated; the picker branches build a query item,
     * attach the current choice's code and show a dialog on the host's fragment manager.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPrev:
                previousStep();
                break;
            case R.id.btnSave:
                // Checks run in order and each failure shows a toast and stops: make, registration
                // year, plate number, then an uploaded image. For example, with a make and year
                // 2018 chosen but an empty plate, only the plate warning appears and nothing is
                // saved.
                if (makeItem == null) {
                    ToastUtils.showError(getActivity(), R.string.pls_select_make);
                    return;
                }
                if (vehicle.getRegYear() == null) {
                    ToastUtils.showWarning(getActivity(), R.string.pls_enter_reg_year);
                    return;
                }
                if (TextUtils.isEmpty(etRegNo.getText())) {
                    ToastUtils.showWarning(getActivity(), R.string.pls_enter_reg_number);
                    return;
                }
                // The image id is set only by a successful upload, so a driver without a positive
                // id cannot be submitted.
                if (driver.getVehicleImageId() != null && driver.getVehicleImageId() > 0) {

                    try {
                        vehicle.setMake(makeItem);
                        vehicle.setModel(modelItem);
                    } catch (NullPointerException e) {
                    }

                    if (bodyTypeItem != null) {
                        vehicle.setBodyType(bodyTypeItem);
                    }
                    vehicle.setPlateNumber(etRegNo.getText().toString());
                    // Replaces any existing services with a single LOGISTICS entry.
                    List<TaxiType> services = new ArrayList<>();
                    services.add(TaxiType.LOGISTICS);
                    driver.setServices(services);
                    driver.setVehicle(vehicle);

                    PermissionUtils.hideKeyboard(etRegNo);
                    // Both preference flags are set before the registration request is sent,
                    // independent of its outcome.
                    AppPreferences.setVehicleStepCompleted(true);
                    AppPreferences.setRegistrationSubmitted(true);

                    vehicle_check_image.setVisibility(View.VISIBLE);
                    submitDriverRegistration();
                } else {
                    ToastUtils.showMessage(getActivity(), getString(R.string.vehicle_image) + " required!");
                }

                break;

            case R.id.layoutRegistrationYear:
                showRegistrationYearPicker();
                break;

            case R.id.layoutMake:

                // This local makeItem shadows the field, which is reached through this.makeItem
                // below. The code "vehicle_make" goes to the dialog as its query item.
                SelectItem makeItem = new SelectItem();
                makeItem.setCode("vehicle_make");

                CatalogPickerDialog selectMakeDialog = new CatalogPickerDialog();
                Bundle args = BundleUtils.createArguments(
                        getString(R.string.title_select_make),
                        null,
                        ChooseMake);
                args.putSerializable("selectedItem",
                        makeItem);
                if (this.makeItem != null) {
                    args.putString("selectedChoiceCode",
                            this.makeItem.getCode());
                }
                selectMakeDialog.setArguments(args);
                // The host must be a RegistrationWizard; any other activity makes this cast throw.
                // The listener is attached after show, before the user can pick.
                selectMakeDialog.show(((RegistrationWizard) getActivity()).getSupportFragmentManager(),
                        "new_make");
                selectMakeDialog.setListener((requestCode, selectedItem) -> {
                    onMakeSelected(requestCode, selectedItem);

                });
                break;
            case R.id.layoutModel:
                if (this.makeItem == null) {
                    ToastUtils.showError(getActivity(), R.string.pls_select_make);
                    return;
                }

                // The query item carries the chosen make's code with "vehicle_model" as
                // grandparent code, so the model request depends on the make selected above.
                SelectItem modelItem = new SelectItem();
                modelItem.setCode(this.makeItem.getCode());
                modelItem.setGparentCode("vehicle_model");

                CatalogPickerDialog selectModelDialog = new CatalogPickerDialog();
                Bundle modelArgs = BundleUtils.createArguments(
                        getString(R.string.title_select_model),
                        null,
                        ChooseModel);
                modelArgs.putSerializable("selectedItem",
                        modelItem);
                if (this.modelItem != null) {
                    modelArgs.putString("selectedChoiceCode",
                            this.modelItem.getCode());
                }
                selectModelDialog.setArguments(modelArgs);

                selectModelDialog.show(((RegistrationWizard) getActivity()).getSupportFragmentManager(),
                        "new_model");
                selectModelDialog.setListener((requestCode, selectedItem) -> {
                    onModelSelected(requestCode, selectedItem);

                });
                break;
            case R.id.layoutBodyType:
                // Same pattern as the make picker, with the code "body_type"; the previous body
                // type's code marks the current choice.
                SelectItem bodyType = new SelectItem();
                bodyType.setCode("body_type");

                CatalogPickerDialog selectBodyTypeDialog = new CatalogPickerDialog();
                Bundle bodyTypeArgs = BundleUtils.createArguments(
                        getString(R.string.title_body_type),
                        null,
                        ChooseBodyType);
                bodyTypeArgs.putSerializable("selectedItem",
                        bodyType);
                if (this.bodyTypeItem != null) {
                    bodyTypeArgs.putString("selectedChoiceCode",
                            this.bodyTypeItem.getCode());
                }
                selectBodyTypeDialog.setArguments(bodyTypeArgs);

                selectBodyTypeDialog.show(((RegistrationWizard) getActivity()).getSupportFragmentManager(),
                        "new_body_type");
                selectBodyTypeDialog.setListener((requestCode, selectedItem) -> {
                    onBodyTypeSelected(requestCode, selectedItem);
                });

                break;
            case R.id.layoutColor:

                // Unlike the other pickers, this one uses SelectItemDialog and passes the current
                // colorItem itself, which may be null, as the selected item.
                SelectItemDialog colorSelectionDialog = new SelectItemDialog();
                Bundle colorArgs = BundleUtils.createArguments(
                        getString(R.string.title_color),
                        null,
                        ChooseColor);
                colorArgs.putSerializable("selectedItem",
                        colorItem);
                if (colorItem != null) {
                    colorArgs.putString("selectedChoiceCode",
                            colorItem.getCode());
                }
                colorSelectionDialog.setArguments(colorArgs);

                colorSelectionDialog.show(((RegistrationWizard) getActivity()).getSupportFragmentManager(),
                        "new_color");
                colorSelectionDialog.setListener((requestCode, selectedItem) -> {
                    onColorSelected(requestCode, selectedItem);
                });
                break;

        }

    }

    /**
     * Only inflates the layout; all view binding and state loading happen in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vehicle_step_view, container, false);

        return view;
    }

    /**
     * Drops any collected upload results whenever the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (uploadResults != null && !uploadResults.isEmpty()) {
            uploadResults.clear();
        }

    }

    /**
     * Each branch resumes the action recorded in keyImageUpload, where 0 means nothing is pending.
     * A storage grant needs both requested permissions before the source dialog opens again. A
     * camera grant launches the camera directly. A gallery grant opens the gallery. A denial
     * leaves the pending code in place without acting.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            if (keyImageUpload != 0) {
                showImageSourceDialog(keyImageUpload);
            }
        }
        if (requestCode == keyCameraPermission && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (keyImageUpload != 0) {
                launchCamera(keyImageUpload);
            }
        }
        if (requestCode == REQUEST_GALLERY && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (keyImageUpload != 0) {
                openGallery(keyImageUpload);
            }
        }


    }

    /**
     * Runs on every resume, so the transfer map restored in onActivityCreated is emptied once the
     * fragment is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        clearTransferRecords();
    }

    /**
     * The keys here must match those read in onActivityCreated: "driver", "transferRecordMaps" and
     * "m_imgUri".
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("driver", driver);
        outState.putSerializable("transferRecordMaps", transferRecordMaps);
        outState.putParcelable("m_imgUri", m_imgUri);

    }

    /**
     * Binds the views and registers this fragment as the click listener for the five picker
     * layouts and the two buttons. Then, if there is a driver, it shows the stored vehicle values.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvMakeTitle = view.findViewById(R.id.tvMakeTitle);
        tvMake = view.findViewById(R.id.tvMake);
        layoutMake = view.findViewById(R.id.layoutMake);
        tvModelTitle = view.findViewById(R.id.tvModelTitle);
        tvModel = view.findViewById(R.id.tvModel);
        layoutModel = view.findViewById(R.id.layoutModel);
        tvBodyTypeTitle = view.findViewById(R.id.tvBodyTypeTitle);
        tvBodyType = view.findViewById(R.id.tvBodyType);
        layoutBodyType = view.findViewById(R.id.layoutBodyType);
        tvColorTitle = view.findViewById(R.id.tvColorTitle);
        tvColor = view.findViewById(R.id.tvColor);
        layoutColor = view.findViewById(R.id.layoutColor);
        tvRegistrationDateTitle = view.findViewById(R.id.tvRegistrationDateTitle);
        tvRegistrationYear = view.findViewById(R.id.tvRegistrationDate);
        layoutRegistrationYear = view.findViewById(R.id.layoutRegistrationYear);
        etWeighCapacity = view.findViewById(R.id.etWeighCapacity);
        vehicle_check_image = view.findViewById(R.id.vehicle_check_image);
        vehicleImage = view.findViewById(R.id.imgVehicle);
        etRegistrationNumber = view.findViewById(R.id.etRegistrationNumber);
        etRegNo = view.findViewById(R.id.etRegNo);
        progressBar = view.findViewById(R.id.pb_loading);
        btnSave = view.findViewById(R.id.btnSave);
        btnPrev = view.findViewById(R.id.btnPrev);
        layoutMake.setOnClickListener(this);
        layoutModel.setOnClickListener(this);
        layoutBodyType.setOnClickListener(this);
        layoutColor.setOnClickListener(this);
        layoutRegistrationYear.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnPrev.setOnClickListener(this);
        // Without a driver there is nothing to edit, so the host activity is finished and no
        // vehicle fields are read.
        if (driver == null) {

            getActivity().finish();
            return;
        }

        // The driver must already hold a vehicle; the following getters are called on it without a
        // null check.
        vehicle = driver.getVehicle();

        makeItem = vehicle.getMake();
        if (makeItem != null) {
            tvMake.setText(makeItem.getName());
        }

        modelItem = vehicle.getModel();
        if (modelItem != null) {
            tvModel.setText(modelItem.getName());
        }

        colorItem = vehicle.getColor();
        if (colorItem != null) {
            tvColor.setText(colorItem.getName());
        }

        bodyTypeItem = vehicle.getBodyType();
        if (bodyTypeItem != null) {
            tvBodyType.setText(bodyTypeItem.getName());
        }

        if (driver.getVehicleImageUrl() != null || !TextUtils.isEmpty(driver.getVehicleImageUrl())) {
            loadVehicleImage(vehicleImage, driver.getVehicleImageUrl());


        }

        if (driver.getVehicle() != null && driver.getVehicle().getRegYear() != null) {
            try {
                tvRegistrationYear.setText(driver.getVehicle().getRegYear() + "");
            } catch (NullPointerException e) {
            }
        }
        // The pending code is recorded before the permission check so that a permission grant can
        // resume the same pick.
        vehicleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                keyImageUpload = IMAGE_PICKER_VEHICLE;
                checkStoragePermissionAndPick(IMAGE_PICKER_VEHICLE);
            }
        });
    }

    /**
     * With storage access already granted the source dialog opens at once; otherwise both read and
     * write storage are requested and the dialog reopens from onRequestPermissionsResult.
     */
    private void checkStoragePermissionAndPick(int requestCode) {

        if (PermissionUtils.hasStoragePermission(getActivity())) {
            showImageSourceDialog(requestCode);
        } else {

            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSIONS);
        }
    }

    /**
     * Single-choice list with nothing preselected (-1); the choice is handed to
     * onImageSourceSelected together with the request code captured here.
     */
    private void showImageSourceDialog(final int requestCode) {
        String message = getString(R.string.message_select_or_take);

        new MaterialDialog.Builder(getActivity())
                .title(message)
                .widgetColor(Color.parseColor("#2e3359"))
                .choiceWidgetColor(ColorStateList.valueOf(Color.parseColor("#2e3359"))).items(R.array.entryvalues_choose_image)
                .itemsCallbackSingleChoice(-1, (dialog, itemView, which, itemString) ->
                        onImageSourceSelected(requestCode, dialog, itemView, which, itemString))
                .positiveText(R.string.choose)
                .positiveColor(Color.parseColor("#2e3359"))
                .build()
                .show();
    }

    /**
     * Builds the same picker intent as index 0 of the source dialog; used when a gallery
     * permission grant resumes a pending pick.
     */
    private void openGallery(int requestCode) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(
                    Intent.EXTRA_LOCAL_ONLY, true);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    /**
     * Both branches store the output Uri in m_imgUri before starting the camera: from Nougat it
     * comes from createImageUri with the context, earlier from createImageFileUri. The stored Uri
     * is what onActivityResult reads when the result carries no data.
     */
    private void launchCamera(int requestCode) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            m_imgUri = PermissionUtils.createImageUri(getActivity());
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, m_imgUri);
            startActivityForResult(intent, requestCode);
        } else {
            m_imgUri = PermissionUtils.createImageFileUri();
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, m_imgUri);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The picked file is passed to ImageUtils.resize with 1000 and 1000 before upload; a null path
     * shows a toast and uploads nothing.
     */
    private void uploadImageFromPath(String filePath, int requestCode) {

        if (filePath != null) {
            uploadVehicleImage(ImageUtils.resize(new File(filePath), 1000, 1000), requestCode);
        } else {
            ToastUtils.showMessage(getActivity(), getResources().getString(R.string.toast_filepath_problem));
        }
    }


    /**
     * Shows the progress bar for the whole upload and hides it on both success and failure. On
     * success the first returned entry supplies the image id that save checks, plus the url used
     * to redisplay the photo.
     */
    private void uploadVehicleImage(File compressImageFile, Integer requestCode) {
        progressBar.setVisibility(View.VISIBLE);
        new FileUploadTask(getActivity(), publicService, compressImageFile,
                false, false) {
            @Override
            protected void onSuccess(ArrayList<FileUploadMultipleData> fileUploadData) {
                super.onSuccess(fileUploadData);

                progressBar.setVisibility(View.GONE);
                // Reads element 0 of the result, so the upload must return at least one entry.
                driver.setVehicleImageId(fileUploadData.get(0).getId());
                driver.setVehicleImageUrl(fileUploadData.get(0).getUrl());
                loadVehicleImage(vehicleImage, fileUploadData.get(0).getUrl());
            }


            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                progressBar.setVisibility(View.GONE);
                if (e instanceof RequestException) {
                    RequestException requestException = (RequestException) e;
                    // A 401 is passed to the host's logout only when the host is a
                    // BaseActivity2; otherwise nothing is shown.
                    if (requestException.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        if (getActivity() instanceof BaseActivity2) {
                            BaseActivity2 activity = (BaseActivity2) getActivity();
                            activity.logout(activity);
                        }
                    } else {
                        ToastUtils.showMessage(getActivity(), requestException.getMessage());
                    }
                } else if (e instanceof SocketTimeoutException ||
                        e instanceof IOException) {
                    ToastUtils.showError(getActivity(), R.string.no_internet_con);
                } else {
                    ToastUtils.showError(getActivity(), R.string.error);
                }
            }
        }.start();
    }


    /**
     * Empties the transfer map in place; called from onResume.
     */
    private void clearTransferRecords() {
        transferRecordMaps.clear();
    }


}
