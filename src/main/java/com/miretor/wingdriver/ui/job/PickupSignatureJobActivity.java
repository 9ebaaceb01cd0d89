/*
 * Collects a sender's name, phone, drawn signature and optional photo for a pickup of scanned
 * orders, then uploads the images and passes the result on. The photo route goes through a
 * permission check and a source dialog, then either the document picker or the ImagePicker camera.
 * Every route ends in uploadUri, then uploadFromPath, then uploadFile, whose onSuccess fills the
 * url and id fields chosen by request code. Saving validates the form, writes the signature to a
 * file and uploads it. That success builds an OrderSignatureDTO, and completeOrShowReasons either
 * posts a FailedJobReasonEvent and finishes, or opens ReasonListDialog. A photo is included only
 * if its upload finished before the signature upload did.
 */
package com.miretor.wingdriver.ui.job;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.BidiFormatter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.data.FailedJobReasonEvent;
import com.miretor.wingdriver.data.FileUploadMultipleData;
import com.miretor.wingdriver.data.OrderJobStatusDTO;
import com.miretor.wingdriver.data.OrderSignatureDTO;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.FileUploadTask;
import com.miretor.wingdriver.utility.FileUtils;
import com.miretor.wingdriver.utility.ImageUtils;
import com.miretor.wingdriver.utility.PermissionUtils;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.utility.ViewUtils;
import com.miretor.wingdriver.utility.imagepicker.ImagePicker;
import com.miretor.wingdriver.utility.imagepicker.ImagePickerCallback;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.button.MaterialButton;
import com.thabit.driver.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class PickupSignatureJobActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Comes from the intent under "orderDTOList". Its size is compared with countScanOrders to
     * decide whether every order was scanned.
     */
    private ArrayList<OrderJobStatusDTO> orderJobStatusDTOArrayList = new ArrayList<>();
    /**
     * These codes also mark the kind of upload: uploadFile branches on them to decide which url
     * and id fields to fill.
     */
    private int SIGNATURE_UPLOAD_REQUEST_CODE = 2009;
    private int PHOTO_UPLOAD_REQUEST_CODE = 2006;
    private TextView tvScanOrders;
    /**
     * Read from "order_scan_count". A value of zero or less makes onCreate finish at once.
     */
    private Integer countScanOrders;
    private SignaturePad signaturePad;
    private EditText etName, etPhone;
    /**
     * Kept in step with the pad by its listener and cleared by btnCleanSender. While it is null,
     * validateAndSave stops with error_empty_signature.
     */
    private Bitmap signatureBitmap;
    private MaterialButton btnPhoto;
    /**
     * Filled by uploadFile's onSuccess; onCreate restores photoUrl and photoId after a turn of the
     * screen. With no photo uploaded, photoUrl and photoId stay null and are sent as null.
     */
    private String photoUrl, signatureUrl;
    private Long photoId, signatureId;
    private ImageButton iBtnPhoto;
    private ProgressBar progressBar;
    ImagePicker imagePicker;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three result shapes are handled in order. First, a content Uri from the document picker.
        // Second, a bitmap under the "data" extra, which is saved to a file first. Anything else
        // is passed to imagePicker. Other request codes are ignored, and resultCode is not checked
        // before the first two routes.
        if (requestCode == SIGNATURE_UPLOAD_REQUEST_CODE || requestCode == PHOTO_UPLOAD_REQUEST_CODE) {
            if ((data != null && data.getData() != null)) {
                uploadUri(data.getData(), requestCode);
            } else {
                if (data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
                    File imageBitMap = FileUtils.saveBitmap(this, (Bitmap) data.getExtras().get("data"));
                    // If saving the bitmap yields no file, nothing is uploaded and no message is
                    // shown.
                    if (imageBitMap != null)
                        uploadUri(Uri.fromFile(imageBitMap), requestCode);
                } else {
                    imagePicker.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCleanSender:
                // Alongside the pad's clear() call, the cached bitmap is dropped, so saving fails
                // until the sender signs again.
                signaturePad.clear();
                signatureBitmap = null;
                break;
            case R.id.btnSaveSender:
                validateAndSave();
                break;
            case R.id.tvCancel:
                finish();
                break;
            case R.id.btnPhotoSender:
                // Below API M a missing permission leads nowhere. From M on, the answer arrives in
                // onRequestPermissionsResult under request code 1002.
                if (!PermissionUtils.hasPermissions(this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1002);
                    }
                } else {
                    showImageSourceDialog(PHOTO_UPLOAD_REQUEST_CODE);
                }

                break;

        }
    }

    private void completeOrShowReasons(OrderSignatureDTO orderDTO) {
        // countScanOrders is unboxed for this comparison. With 5 scanned of 5 orders, the event is
        // posted with pickup true and hasFailed false, and the activity finishes. With 3 of 5,
        // ReasonListDialog opens instead.
        if (countScanOrders == orderJobStatusDTOArrayList.size()) {
            FailedJobReasonEvent reasonEvent = new FailedJobReasonEvent();
            reasonEvent.setLists(orderJobStatusDTOArrayList);
            reasonEvent.setSignatureDTO(orderDTO);
            reasonEvent.setFromCompletedPage(true);
            reasonEvent.setPickup(true);
            reasonEvent.setHasFailed(false);
            // The event is posted before finish, so subscribers receive the list and the signature
            // while this screen closes.
            EventBus.getDefault().post(reasonEvent);
            PickupSignatureJobActivity.this.finish();
        } else {
            showFailedReasonDialog(orderDTO);
        }
    }

    private void createImagePicker() {
        // Only a picked image and the two error callbacks lead to any action. requestChooser, not
        // requestCode, goes to uploadUri, and that value later selects the branch in uploadFile.
        imagePicker = new ImagePicker(PickupSignatureJobActivity.this, new ImagePickerCallback() {
            @Override
            public void onImagePicked(Date source, Uri path, int requestCode, int requestChooser) {
                uploadUri(path, requestChooser);
            }

            @Override
            public void onPhotoUriCreated(Uri photoUri) {

            }

            @Override
            public void onError(Exception e) {
                ToastUtils.showMessage(PickupSignatureJobActivity.this, getString(R.string.error_sth_went_wrong));
                Timber.d(e.getMessage());
            }

            @Override
            public void onPickStarted() {

            }

            @Override
            public void onPickFinished() {

            }

            @Override
            public void onStorageNotMounted() {
                ToastUtils.showMessage(PickupSignatureJobActivity.this, getString(R.string.error_sd_card_not_mounted));
            }

            @Override
            public void onCanceled() {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_signature_pick_up_view);
        createImagePicker();
        // Restores picker state from the bundle, paired with the onSaveInstanceState call in
        // onSaveInstanceState. This needs imagePicker to exist, which is why createImagePicker
        // runs first.
        imagePicker.onRestoreInstanceState(savedInstanceState);
        // A photo uploaded before the screen was turned goes on with the signature.
        if (savedInstanceState != null) {
            photoUrl = savedInstanceState.getString("photoUrl");
            photoId = (Long) savedInstanceState.getSerializable("photoId");
        }
        orderJobStatusDTOArrayList = (ArrayList<OrderJobStatusDTO>) getSerializableParam("orderDTOList");
        countScanOrders = getIntegerParam("order_scan_count");
        // With a count of zero or less no views are initialised, so the click handlers and the pad
        // listener are never set.
        if (countScanOrders <= 0) {
            finish();
        } else {
            initViews();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1002) {
            // All three permissions must be granted. If any is denied, the source dialog is not
            // shown and nothing tells the user.
            if ((grantResults.length >= 3
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED)) {
                showImageSourceDialog(PHOTO_UPLOAD_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the picker state plus the order list, count, and uploaded photo and signature url
        // and id under the keys below.
        imagePicker.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("orderDTOList", orderJobStatusDTOArrayList);
        savedInstanceState.putInt("countScanOrders", countScanOrders);
        savedInstanceState.putSerializable("photoUrl", photoUrl);
        savedInstanceState.putSerializable("photoId", photoId);
        savedInstanceState.putSerializable("signatureUrl", signatureUrl);
        savedInstanceState.putSerializable("signatureId", signatureId);
    }

    private void hidePhotoButton(ImageButton btnPhotoSender) {
        // Called after a photo upload succeeds, and passes false to ViewUtils.setGone for the
        // given button.
        ViewUtils.setGone(btnPhotoSender, false);
    }

    private void initViews() {
        tvScanOrders = findViewById(R.id.tvScanOrders);
        // BidiFormatter is only available from API 18
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BidiFormatter bidiFormatter = BidiFormatter.getInstance();
            tvScanOrders.setText(String.format(PickupSignatureJobActivity.this.getString(R.string.job_signature_all_orders_scanned),
                    bidiFormatter.unicodeWrap(String.valueOf(countScanOrders)),
                    bidiFormatter.unicodeWrap(String.valueOf(orderJobStatusDTOArrayList.size()))));
        } else {
            tvScanOrders.setText(String.format(PickupSignatureJobActivity.this.getString(R.string.job_signature_all_orders_scanned),
                    String.valueOf(countScanOrders),
                    String.valueOf(orderJobStatusDTOArrayList.size())));

        }
        Button btnSave = findViewById(R.id.btnSaveSender);
        MaterialButton btnClean = findViewById(R.id.btnCleanSender);
        Button btnCancel = findViewById(R.id.tvCancel);
        progressBar = findViewById(R.id.pb_loading);
        signaturePad = findViewById(R.id.signature_pad);
        etName = findViewById(R.id.etNameSender);
        etPhone = findViewById(R.id.etPhoneSender);
        btnPhoto = findViewById(R.id.btnPhotoSender);
        iBtnPhoto = findViewById(R.id.iBtnPhoto);
        // photoUrl is null when the views are set up, unless a photo was restored, so iBtnPhoto
        // starts with setGone(true) until a photo exists.
        ViewUtils.setGone(iBtnPhoto, TextUtils.isEmpty(photoUrl));
        btnClean.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);
        // The listener keeps signatureBitmap current: one callback stores the transparent
        // signature bitmap, another sets it to null, and the third does nothing.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onSigned() {
                signatureBitmap = signaturePad.getTransparentSignatureBitmap();
            }

            @Override
            public void onClear() {
                signatureBitmap = null;
            }

            @Override
            public void onStartSigning() {

            }
        });
    }

    /**
     * Position 0 opens the document picker, restricted to local files from KitKat on, and its
     * result returns to onActivityResult under requestCode. Any other position opens the camera
     * through imagePicker. Returning true accepts the choice.
     */
    private boolean onImageSourceSelected(int requestCode, MaterialDialog materialDialog, View itemView, int position, CharSequence itemString) {
        if (position == 0) {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            } else {
                intent.setAction(Intent.ACTION_GET_CONTENT);
            }
            intent.setType("image/*");
            startActivityForResult(intent, requestCode);

        } else {
            launchPicker(requestCode);
        }
        return true;
    }

    private void showFailedReasonDialog(OrderSignatureDTO signatureDTO) {
        Bundle arguments = new Bundle();
        // ReasonListDialog receives the full order list, the signature, and is_picked_failed set to true.
        arguments.putSerializable("orderList", orderJobStatusDTOArrayList);
        arguments.putSerializable("signatureDTO", signatureDTO);
        arguments.putBoolean("is_picked_failed",true);
        ReasonListDialog fragment = new ReasonListDialog();
        fragment.setArguments(arguments);
        fragment.show(getSupportFragmentManager(), "reason_list_dialog");
    }

    private void submitSignature() {
        ViewUtils.setGone(progressBar, true);
        OrderSignatureDTO orderSignatureDTO = new OrderSignatureDTO();
        // orderId is fixed at 0, while the orders themselves travel in the event or the dialog
        // arguments.
        orderSignatureDTO.setOrderId(0L);
        orderSignatureDTO.setName(etName.getText().toString());
        orderSignatureDTO.setPhone(etPhone.getText().toString());
        orderSignatureDTO.setPhoto(photoUrl);
        orderSignatureDTO.setPhotoId(photoId);
        orderSignatureDTO.setSignature(signatureUrl);
        orderSignatureDTO.setSignatureId(signatureId);
        orderSignatureDTO.setType("sender_signature");
        completeOrShowReasons(orderSignatureDTO);
    }

    private void showImageSourceDialog(int requestCode) {
        String message = getString(R.string.message_select_or_take);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(message);
        builder.items(R.array.entryvalues_choose_image);
        builder.widgetColor(Color.parseColor("#2e3359"));
        builder.choiceWidgetColor(ColorStateList.valueOf(Color.parseColor("#2e3359")));
        // The lambda captures requestCode, so the chosen source reports back under the same code
        // that opened the dialog.
        builder.itemsCallbackSingleChoice(-1, (materialDialog, view, i, charSequence) -> onImageSourceSelected(requestCode,materialDialog, view, i, charSequence));
        builder.positiveText(R.string.choose);
        builder.positiveColor(Color.parseColor("#2e3359"));
        builder.build().show();
    }


    private void validateAndSave() {
        // Checks run in order: name, then phone, then signature. The first failure shows a toast
        // and stops the save.
        if (TextUtils.isEmpty(etName.getText())) {
            ToastUtils.showMessage(this, R.string.message_please_fill_all_fields);
            return;
        }
        if (TextUtils.isEmpty(etPhone.getText())) {
            ToastUtils.showMessage(this, R.string.message_please_fill_all_fields);
            return;
        }
        if (signatureBitmap == null) {
            ToastUtils.showMessage(this, R.string.error_empty_signature);
            return;
        }
        //save and upload
        File file = FileUtils.saveBitmap(this, signatureBitmap);
        // If the signature cannot be written to a file, a generic error is shown and nothing is
        // uploaded.
        if (file == null) {
            ToastUtils.showMessage(this, R.string.error);
            return;
        }
        ViewUtils.setGone(progressBar, false);
        uploadFile(file, SIGNATURE_UPLOAD_REQUEST_CODE);
    }

    private void launchPicker(int cameraRequest) {
        if (imagePicker != null) {
            imagePicker.openCamera(cameraRequest);
        }
    }

    private void uploadUri(Uri uri, int requestCode) {
        // A null Uri is ignored without any message.
        if (uri == null)
            return;

        try {
            // A URISyntaxException is only logged. A null path is instead reported to the user by
            // uploadFromPath.
            String path = FileUtils.getPath(uri);
            uploadFromPath(path, requestCode);
        } catch (URISyntaxException e) {
            Timber.e(e, "Unable to upload file from the given uri");
        }
    }

    private void uploadFile(File file, Integer requestCode) {
        FileUploadTask task = new FileUploadTask(this, publicService, file, true, false) {
            @Override
            protected void onSuccess(ArrayList<FileUploadMultipleData> data) {
                super.onSuccess(data);
                // requestCode is a boxed Integer, unboxed for these comparisons. data.get(0)
                // assumes the upload returned at least one item.
                if (requestCode == PHOTO_UPLOAD_REQUEST_CODE) {
                    hidePhotoButton(iBtnPhoto);
                    ViewUtils.setGone(progressBar, true);
                    photoUrl = data.get(0).getUrl();
                    photoId = data.get(0).getId();
                } else if (requestCode == SIGNATURE_UPLOAD_REQUEST_CODE) {
                    ViewUtils.setGone(progressBar, true);
                    signatureUrl = data.get(0).getUrl();
                    signatureId = data.get(0).getId();
                    // A successful signature upload moves straight on to building and submitting
                    // the DTO.
                    submitSignature();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (e instanceof RequestException) {
                    RequestException exception = (RequestException) e;
                    // Status 401 logs the driver out. Other request failures show the
                    // server's message, and any other exception shows a generic error.
                    if (exception.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        logout(PickupSignatureJobActivity.this);
                    } else {
                        ToastUtils.showMessage(PickupSignatureJobActivity.this, exception.getMessage());
                    }
                } else {
                    ToastUtils.showMessage(PickupSignatureJobActivity.this, R.string.error);
                }
            }
        };
        task.start();
    }

    private void uploadFromPath(String path, int requestCode) {
        if (path == null) {
            ToastUtils.showMessage(this, this.getResources().getString(R.string.toast_filepath_problem));
        } else {
            File file = new File(path);
            // The file is resized with bounds of 1000 by 1000, and the resized file, not the
            // original, is uploaded.
            File upload = ImageUtils.resize(file, 1000, 1000);
            uploadFile(upload, requestCode);
        }
    }
}
