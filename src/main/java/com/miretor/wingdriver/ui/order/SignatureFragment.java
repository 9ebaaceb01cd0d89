/*
 * Collects proof of delivery for one order in a full-screen dialog: the recipient's name and
 * phone, a drawn signature, optional photos or a PDF, a waybill barcode or a multi-piece scan, and
 * a rating face. On save, submitSignature checks the inputs against driver and app settings,
 * uploads the signature bitmap when there is one, and ends in buildAndSaveSignature, which saves a
 * SignatureItem and then the order before notifying the host and closing. Each upload result goes
 * into uploadResults and transferRecordMaps under its request code; handleUploadResults uses that
 * code to treat the file as a photo, the signature or a payment proof. When an eligible order
 * still has unpaid service or COD charges, a payment dialog opens after the views are built.
 * PaymentCallbackHandler and ProofPaymentListener pass the driver's payment choices back into
 * submitPayment.
 */
package com.miretor.wingdriver.ui.order;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.ChargeType;
import com.miretor.wingdriver.data.DeliveredEnum;
import com.miretor.wingdriver.data.Driver;
import com.miretor.wingdriver.data.FileUploadMultipleData;
import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.data.PaymentDoneByType;
import com.miretor.wingdriver.data.RecipientDropDownEnum;
import com.miretor.wingdriver.data.client.PublicService;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.data.request.PaymentType;
import com.miretor.wingdriver.db.ChargeItemsListModel;
import com.miretor.wingdriver.db.model.AbstractOrderItem;
import com.miretor.wingdriver.db.model.ChargeItem;
import com.miretor.wingdriver.db.model.Location;
import com.miretor.wingdriver.db.model.OrderItem;
import com.miretor.wingdriver.db.model.ReceiveChargeItem;
import com.miretor.wingdriver.db.model.SignatureItem;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.FileUploadTask;
import com.miretor.wingdriver.ui.base.BaseActivity;
import com.miretor.wingdriver.ui.batch.BatchScannerActivity;
import com.miretor.wingdriver.ui.delivery.OrderUpdatedCallback;
import com.miretor.wingdriver.ui.payment.OrderDialogListener;
import com.miretor.wingdriver.ui.posterminal.POSTransactionsManager;
import com.miretor.wingdriver.utility.AcceptPaymentDialog;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.AsyncCallTask;
import com.miretor.wingdriver.utility.FileUtils;
import com.miretor.wingdriver.utility.ImageUtils;
import com.miretor.wingdriver.utility.ObservableUtils;
import com.miretor.wingdriver.utility.PermissionUtils;
import com.miretor.wingdriver.utility.ProofPaymentDialog;
import com.miretor.wingdriver.utility.ScanResult;
import com.miretor.wingdriver.utility.SimpleTextWatcher;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.utility.ViewUtils;
import com.miretor.wingdriver.utility.scanner.ScanLauncher;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.button.MaterialButton;
import com.opensooq.supernova.gligar.GligarPicker;
import com.squareup.picasso.Picasso;
import com.thabit.driver.R;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import javax.inject.Inject;

import timber.log.Timber;

import static com.miretor.wingdriver.data.ChargeType.SERVICE;
import static com.miretor.wingdriver.data.OrderStatus.*;

/**
 * Implements OrderDialogListener so a payment dialog can ask this fragment to close its
 * accept-payment dialog.
 */
public class SignatureFragment extends AppCompatDialogFragment implements View.OnClickListener, OrderDialogListener {
    @Inject
    UserService userService;
    @Inject
    PublicService publicService;
    /**
     * The order being delivered. It comes from the "order" argument or from saved state, is
     * changed in place while the form is filled, and is saved at the end.
     */
    OrderItem order;
    /**
     * Created by PaymentCallbackHandler when the driver picks card payment. handleUploadResults
     * passes it the URL of the uploaded proof image.
     */
    ProofPaymentDialog proofPaymentDialog;
    /**
     * URL of the latest photo. Null means no photo yet. When a photo is optional, submitSignature
     * fills in the text "No image" before saving.
     */
    private String photoUrl;
    private String signatureUrl;
    private Long photoId;
    private Long signatureId;
    /**
     * Output URI handed to the camera. onActivityResult falls back to it when the returned intent
     * carries neither a URI nor a thumbnail.
     */
    private Uri m_imgUri;
    private OrderUpdatedCallback callback;
    private View view;
    private SignaturePad signaturePad;
    private EditText etName;
    private EditText actualName;
    private EditText etPhone;
    private ImageButton iBtnPhoto;
    private EditText waybillTextRecip;
    /**
     * Every photo uploaded in this session, appended once per result. buildAndSaveSignature joins
     * the ids into the item's photoIds string.
     */
    private ArrayList<String> photoUrlList = new ArrayList<>();
    private ArrayList<Long> photoIdList = new ArrayList<>();
    private ProgressBar progressBar;
    private Bitmap signatureBitmap;
    private MaterialButton btnSave;
    /**
     * Tells the permission result which action was waiting: 2006 after the photo button, 0 after
     * the barcode button.
     */
    private int keyImageUpload = 0;
    /**
     * True when the latest file exists only as a local path because there was no upload. Its value
     * is copied into the SignatureItem.
     */
    private boolean isLocal = false;
    /**
     * Pending resolution of a picked PDF's URI into a file path. It is disposed when a new PDF is
     * picked and when the fragment detaches.
     */
    private Disposable prepareUploadDisposable;
    /**
     * Upload results waiting for handleUploadResults. A server success or a local record replaces
     * the whole list, and the list is emptied on pause.
     */
    private List<FileUploadMultipleData> uploadResults = new ArrayList<>();
    private TextView titleIdRequired;
    private Driver driver;
    private ImageView terribleImage, badImage, okImage, goodImage, amazingImage;
    private RelativeLayout waybillLayout, actualNameLayout;
    private RelativeLayout multiScanLayout;
    private TextView multiScantitle;
    private ImageView multiScanButton;
    private ImageView  ivScanBtnSuccess;
    /**
     * Upload id stored per request code. The entry under the proof code is sent with
     * ReceivePaymentTask, and ProofPaymentListener removes it when the proof image is removed.
     */
    HashMap<Integer, Long> transferRecordMaps = new HashMap<>();
    private TextView actualNameRequired;
    private AcceptPaymentDialog acceptPaymentDialog;
    /**
     * Piece count returned by the multi-piece scan screen. For a multi-piece order it must equal
     * the piece count before the order counts as scanned.
     */
    private int multiScanSuccessCount =0;

    public SignatureFragment() {

    }

    /**
     * Uses the state-loss variant, so the dialog can still close from a late asynchronous callback
     * after the host has saved its state.
     */
    final void dismissSafely() {
        dismissAllowingStateLoss();
    }

    /**
     * Binds the widgets to the order and the settings. It runs on activity creation, so every
     * visibility choice here is worked out from the current state.
     */
    private void initViews() {
        // Arguments are read only when no order was restored from saved state.
        if (order == null) {
            order = getArguments().getParcelable("order");
        }

        if (order == null) {
            dismissSafely();
            return;
        }

        // The driver's flags decide which "required" labels appear and which checks
        // submitSignature enforces.
        driver = AppPreferences.getDriver();

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.recipient_signature);

        toolbar.setNavigationIcon(R.drawable.ic_close_icon);
        toolbar.setNavigationOnClickListener(this::onCloseClicked);

        titleIdRequired = view.findViewById(R.id.titleIdRequired);
        btnSave = view.findViewById(R.id.btnSave);
        Button tvClean = view.findViewById(R.id.tvClean);
        progressBar = view.findViewById(R.id.pb_loading);

        signaturePad = view.findViewById(R.id.signature_pad);
        etName = view.findViewById(R.id.etName);
        actualNameRequired = view.findViewById(R.id.actualNameRequired);
        actualName = view.findViewById(R.id.actualName);
        etPhone = view.findViewById(R.id.etPhone);
        Button btnPhoto = view.findViewById(R.id.btnPhoto);
        iBtnPhoto = view.findViewById(R.id.iBtnPhoto);
        // The photo preview button stays invisible until a photo URL exists.
        ViewUtils.setInvisible(iBtnPhoto, TextUtils.isEmpty(photoUrl));
        waybillTextRecip = view.findViewById(R.id.tvRecipWaybill);
        ImageView tvRecipBarcodeReader = view.findViewById(R.id.tvRecipBarcodeReader);

        terribleImage = view.findViewById(R.id.terribleImage);
        badImage = view.findViewById(R.id.badImage);
        okImage = view.findViewById(R.id.okImage);
        goodImage = view.findViewById(R.id.goodImage);
        amazingImage = view.findViewById(R.id.amazingImage);

        waybillLayout = view.findViewById(R.id.waybillLayout);
        actualNameLayout = view.findViewById(R.id.actualNameLayout);
        multiScanLayout = view.findViewById(R.id.multiScanLayout);
        multiScantitle = view.findViewById(R.id.multiScantitle);
        multiScanButton = view.findViewById(R.id.multiScanButton);
        ivScanBtnSuccess = view.findViewById(R.id.ivScanBtnSuccess);

        TextView tvSignatureRequired = view.findViewById(R.id.tv_signature_required);
        TextView tvBarcodeRequired = view.findViewById(R.id.tv_barcode_required);


        // Each requirement label is hidden when its flag is off.
        ViewUtils.setGone(tvBarcodeRequired, !driver.getBarcodeScanRequired());
        ViewUtils.setGone(tvSignatureRequired, !driver.getSignatureRequired());
        // The ID-card label hides when the order's flag is explicitly false or the driver's flag
        // is off. A null order flag leaves the decision to the driver's flag.
        ViewUtils.setGone(titleIdRequired, (order.isIdCardRequired() != null && !order.isIdCardRequired()) || !driver.getIdCardRequired());
        ViewUtils.setGone(actualNameRequired, !AppPreferences.getSettings().getSettingsActualRecipientNameIsRequired());

        tvClean.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);
        tvRecipBarcodeReader.setOnClickListener(this);
        multiScanButton.setOnClickListener(this);
        terribleImage.setOnClickListener(this);
        badImage.setOnClickListener(this);
        okImage.setOnClickListener(this);
        goodImage.setOnClickListener(this);
        amazingImage.setOnClickListener(this);

        // Multi-piece orders replace the single waybill field with the multi-scan entry.
        if(order.getPiece_count() > 1) {
            waybillLayout.setVisibility(View.GONE);
            multiScanLayout.setVisibility(View.VISIBLE);

            // Example: with a piece count of 3, the success icon replaces the scan button only
            // after the scan screen has returned with a count of 3.
            if (order.isScanned() && multiScanSuccessCount == order.getPiece_count()){
                ivScanBtnSuccess.setVisibility(View.VISIBLE);
                multiScanButton.setVisibility(View.GONE);
            }else{
                ivScanBtnSuccess.setVisibility(View.GONE);
                multiScanButton.setVisibility(View.VISIBLE);
            }

        }else{
            waybillLayout.setVisibility(View.VISIBLE);
            multiScanLayout.setVisibility(View.GONE);
        }

        if (AppPreferences.getSettings().getSettingsActualRecipientNameIsEnabled()) {
            actualNameLayout.setVisibility(View.VISIBLE);
        } else {
            actualNameLayout.setVisibility(View.GONE);
        }

        // The form is first filled with the delivered-to values. When the order has no stored
        // signature, the location's contact name and phone replace them further down.
        Location location = order.getLocation(false);
        etName.setText(order.getDeliveredTo());
        etPhone.setText(order.getDeliveredToPhone());
        // The piece count is shown as text, for example "3" for a three-piece order.
        multiScantitle.setText(String.format(getResources().getString(R.string.you_have_scan_pieces), String.valueOf(order.getPiece_count())));

        // A stored photo id is turned into a URL in the background, so the photo check in
        // submitSignature passes without a new upload.
        if (order.getDeliveredToPhotoId() != null) {
            photoId = order.getDeliveredToPhotoId();
            new AsyncCallTask<String>(getContext()) {
                @Override
                public String call() throws Exception {
                    return userService.getImageUrl(photoId);
                }

                @Override
                protected void onSuccess(String s) throws Exception {
                    super.onSuccess(s);
                    photoUrl = s;
                }
            }.execute();
        }

        // A stored signature id is fetched as a URL, and loadSignatureImage then draws it on the
        // pad. The progress bar stays visible until the download ends or fails.
        if (order.getDeliverySignatureId() != null) {
            signatureId = order.getDeliverySignatureId();
            new AsyncCallTask<String>(getContext()) {
                @Override
                public String call() throws Exception {
                    return userService.getImageUrl(signatureId);
                }

                @Override
                protected void onSuccess(String s) throws Exception {
                    super.onSuccess(s);
                    isLocal = false;
                    signatureUrl = s;
                    loadSignatureImage(signatureUrl);
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    ViewUtils.setGone(progressBar, true);
                }

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    ViewUtils.setGone(progressBar, false);
                }
            }.execute();
        } else if (location != null) {
            etName.setText(location.getContactName());
            etPhone.setText(location.getValidPhone());
        }

        // Keeps signatureBitmap in step with the pad. onSigned stores the transparent bitmap and
        // onClear sets it to null, which submitSignature treats as "no signature".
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

        // Typing triggers validation only beyond 11 characters. For example, a 12-character entry
        // is validated and shows a success toast, while shorter partial input is ignored.
        waybillTextRecip.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s != null && s.length() > 11) {
                    validateBarcode(s.toString(), true);
                }
            }
        });

        // Deferred to the next main-loop turn, so the payment check runs only after initViews has
        // finished.
        new Handler().post(this::runPendingChargeCheck);
    }

    /**
     * Fills userService and publicService from the application component. It runs in onAttach,
     * before any task here uses them.
     */
    private void injectDependencies() {
        ((App) getContext().getApplicationContext()).getComponent()
                .inject(this);
    }

    private void startBarcodeScan() {
        // The scanned code is written into the waybill field and validated with a success toast.
        // The listener's return value is null.
        ScanLauncher.startScan(getActivity(), this, barcodeReadEvent -> {
            waybillTextRecip.setText(barcodeReadEvent.getBarcodeData());
            validateBarcode(barcodeReadEvent.getBarcodeData(), true);
            return null;
        });
    }

    private void onCloseClicked(View view) {
        dismissSafely();
    }

    private void runPendingChargeCheck() {
        processPendingCharges();
    }

    /**
     * Handles every click registered in initViews, choosing the action by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvCancel:
                dismissSafely();
                break;
            // Clearing the pad also drops the cached bitmap, so a required signature has to be
            // drawn again.
            case R.id.tvClean:
                signaturePad.clear();
                signatureBitmap = null;
                break;
            case R.id.btnPhoto:
                // Photo flow: storage permissions are requested together with camera under 1002,
                // then camera alone under 1005, and finally the source dialog opens.
                // keyImageUpload records that the photo flow is waiting.
                keyImageUpload = 2006;
                if (!PermissionUtils.hasStoragePermission(getActivity())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                        requestPermissions(permissions, 1002);
                    }
                } else {
                    if (!PermissionUtils.hasCameraPermission(getActivity())) {
                        String[] permissions = {Manifest.permission.CAMERA};
                        requestPermissions(permissions, 1005);
                    } else {
                        showPhotoSourceDialog(2006);
                    }

                }
                break;
            case R.id.btnSave:
                submitSignature();
                break;
            case R.id.tvRecipBarcodeReader:
                // Barcode flow: the same permission steps, but keyImageUpload 0 makes the
                // permission result start the scanner instead.
                keyImageUpload = 0;
                if (!PermissionUtils.hasStoragePermission(getActivity())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                        requestPermissions(permissions, 1002);
                    }
                } else {
                    if (!PermissionUtils.hasCameraPermission(getActivity())) {
                        String[] permissions = {Manifest.permission.CAMERA};
                        requestPermissions(permissions, 1005);
                    } else {
                        startBarcodeScan();
                    }
                }

                break;

            case R.id.multiScanButton:

                // Opens the per-piece scan screen under request code 4. Its result sets the
                // order's scanned flag and the scan count.
                Intent intent = new Intent(getActivity(), ScanMultiItemOrderActivity.class);
                intent.putExtra("order_id", order.getId());
                startActivityForResult(intent, 4);

                break;

            case R.id.terribleImage:

                // The rating faces work as a single choice: the tapped face gets its selected
                // drawable and the other four are reset.
                terribleImage.setImageDrawable(getResources().getDrawable(R.drawable.terrib_image_select));
                badImage.setImageDrawable(getResources().getDrawable(R.drawable.badimage));
                okImage.setImageDrawable(getResources().getDrawable(R.drawable.okimage));
                goodImage.setImageDrawable(getResources().getDrawable(R.drawable.goodimage));
                amazingImage.setImageDrawable(getResources().getDrawable(R.drawable.amazing_));

                break;
            case R.id.badImage:

                terribleImage.setImageDrawable(getResources().getDrawable(R.drawable.terrib_image_normal));
                badImage.setImageDrawable(getResources().getDrawable(R.drawable.badimage_select));
                okImage.setImageDrawable(getResources().getDrawable(R.drawable.okimage));
                goodImage.setImageDrawable(getResources().getDrawable(R.drawable.goodimage));
                amazingImage.setImageDrawable(getResources().getDrawable(R.drawable.amazing_));

                break;
            case R.id.okImage:

                terribleImage.setImageDrawable(getResources().getDrawable(R.drawable.terrib_image_normal));
                badImage.setImageDrawable(getResources().getDrawable(R.drawable.badimage));
                okImage.setImageDrawable(getResources().getDrawable(R.drawable.okimage_select));
                goodImage.setImageDrawable(getResources().getDrawable(R.drawable.goodimage));
                amazingImage.setImageDrawable(getResources().getDrawable(R.drawable.amazing_));

                break;
            case R.id.goodImage:

                terribleImage.setImageDrawable(getResources().getDrawable(R.drawable.terrib_image_normal));
                badImage.setImageDrawable(getResources().getDrawable(R.drawable.badimage));
                okImage.setImageDrawable(getResources().getDrawable(R.drawable.okimage));
                goodImage.setImageDrawable(getResources().getDrawable(R.drawable.goodimage_select));
                amazingImage.setImageDrawable(getResources().getDrawable(R.drawable.amazing_));

                break;
            case R.id.amazingImage:

                terribleImage.setImageDrawable(getResources().getDrawable(R.drawable.terrib_image_normal));
                badImage.setImageDrawable(getResources().getDrawable(R.drawable.badimage));
                okImage.setImageDrawable(getResources().getDrawable(R.drawable.okimage));
                goodImage.setImageDrawable(getResources().getDrawable(R.drawable.goodimage));
                amazingImage.setImageDrawable(getResources().getDrawable(R.drawable.amazing_image_selcted));

                break;
        }
    }


    /**
     * Runs the checks in a fixed order and stops at the first failure with a toast. It then either
     * saves directly or uploads the signature first, and both paths end in buildAndSaveSignature.
     */
    private void submitSignature() {

        // A multi-piece order with scanning required needs both the scanned flag and a full count.
        // For example, 2 of 3 pieces blocks saving.
        if (driver.getBarcodeScanRequired() && order.getPiece_count() > 1 && !(order.isScanned() &&  multiScanSuccessCount == order.getPiece_count())) {
            ToastUtils.showMessage(getActivity(), R.string.message_please_scan_barcode);
            return;
        }

        // The recipient name is always required. The actual-name field is required only when both
        // its enabled and required settings are on.
        if (TextUtils.isEmpty(etName.getText())) {
            ToastUtils.showMessage(getActivity(), R.string.message_please_fill_all_fields);
            return;
        }else if (AppPreferences.getSettings().getSettingsActualRecipientNameIsEnabled()) {
            if (AppPreferences.getSettings().getSettingsActualRecipientNameIsRequired()) {
                if (actualName.getText().toString().trim().isEmpty()) {
                    ToastUtils.showMessage(getActivity(), R.string.message_please_fill_all_fields);
                    return;
                }
            }
        }

        if (TextUtils.isEmpty(etPhone.getText())) {
            ToastUtils.showMessage(getActivity(), R.string.message_please_fill_all_fields);
            return;
        }

        // A single-piece order must match the waybill field against the order. A mismatch starts a
        // server lookup that submits again if the order matches.
        if (driver.getBarcodeScanRequired()) {
            if(order.getPiece_count() <= 1) {
                if (!validateBarcode(waybillTextRecip.getText().toString(), false)) {
                    return;
                }

                if (TextUtils.isEmpty(waybillTextRecip.getText())) {
                    ToastUtils.showMessage(getActivity(), R.string.message_please_scan_barcode);
                    return;
                }
            }else if (!order.isScanned()){
                ToastUtils.showMessage(getActivity(), R.string.message_please_scan_barcode);
                return;
            }
        }

        // A required signature needs a bitmap, either drawn on the pad or downloaded from the
        // stored signature.
        if (driver.getSignatureRequired() && signatureBitmap == null) {
            ToastUtils.showMessage(getActivity(), R.string.error_empty_signature);
            return;
        }

        // A photo is mandatory only when the order's flag is true and the driver's flag is on.
        if ((order.isIdCardRequired() != null && order.isIdCardRequired() && driver.getIdCardRequired())) {
            if (photoUrl == null) {
                ToastUtils.showMessage(getActivity(), R.string.error_empty_proof_deliv_photo);
                return;
            }
        } else if (photoUrl == null) {
            photoUrl = "No image";
        }

        // With no bitmap and no signature required, the item is saved without an upload, and the
        // signature fields keep whatever values they already hold.
        if (!driver.getSignatureRequired() && signatureBitmap == null) {
            buildAndSaveSignature();
        } else {
            // Otherwise the bitmap is written to a file and uploaded under 2009. The result of
            // that request code leads on to buildAndSaveSignature.
            File file = FileUtils.saveBitmap(getActivity(), signatureBitmap);
            if (file == null) {
                ToastUtils.showMessage(getActivity(), R.string.error);
            } else {
                ViewUtils.setGone(progressBar, true);
                ArrayList<File> list = new ArrayList<>();
                list.add(file);
                uploadFiles(list, 2009);
            }
        }
    }

    /**
     * Uploads when the network is available and offline mode is off. Otherwise each file becomes a
     * local record, so the save flow still reaches its end.
     */
    private void uploadFiles(ArrayList<File> files, final Integer requestCode) {
        if (PermissionUtils.isNetworkAvailable() && (!AppPreferences.isOfflineMode())) {
            new FileUploadTask(getActivity(), publicService, files, true) {
                @Override
                protected void onSuccess(ArrayList<FileUploadMultipleData> responce_urls) {
                    super.onSuccess(responce_urls);
                    // Server results replace any pending entries. Each result's id is stored under
                    // the request code, so with several files the last id wins.
                    uploadResults.clear();
                    uploadResults.addAll(responce_urls);
                    for (FileUploadMultipleData data : responce_urls) {
                        transferRecordMaps.put(requestCode, data.getId());
                    }
                    isLocal = false;
                    handleUploadResults(requestCode);
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    if (e instanceof RequestException) {
                        RequestException exception = (RequestException) e;
                        // A 401 is handed to whichever base activity hosts the fragment. Other
                        // request errors show the server's message.
                        if (exception.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            if (getActivity() instanceof BaseActivity2) {
                                BaseActivity2 baseActivity2 = (BaseActivity2) getActivity();
                                baseActivity2.logout(baseActivity2);
                            } else if (getActivity() instanceof BaseActivity) {
                                ((BaseActivity) getActivity()).logout((BaseActivity) getActivity());
                            }
                        } else {
                            ToastUtils.showMessage(getActivity(), exception.getMessage());
                        }
                    } else {
                        // A timeout is also an IOException. Both fall back to local records and
                        // skip the generic error toast.
                        if (e instanceof SocketTimeoutException || e instanceof IOException) {
                            for (File file : files) {
                                addUploadRecord(file, requestCode);
                            }
                            return;
                        }

                        ToastUtils.showMessage(getActivity(), R.string.error);
                    }
                }
            }.start();
        } else {
            for (File file : files) {
                addUploadRecord(file, requestCode);
            }
        }
    }

    /**
     * Shows a single-choice list built from entryvalues_choose_file and passes the chosen index
     * and the request code to onPhotoSourceSelected.
     */
    private void showPhotoSourceDialog(final int requestCode) {
        String title = getString(R.string.message_select_or_take);

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(Objects.requireNonNull(getActivity()))
                .title(title)
                .items(R.array.entryvalues_choose_file)
                .widgetColor(Color.parseColor("#2e3359"))
                .choiceWidgetColor(ColorStateList.valueOf(Color.parseColor("#2e3359")))
                .positiveColor(Color.parseColor("#2e3359"))
                .itemsCallbackSingleChoice(-1, (dialog, view, which, text) -> onPhotoSourceSelected(requestCode, dialog, view, which, text))
                .positiveText(R.string.choose);
        dialogBuilder.build().show();
    }

    /**
     * Index 1 takes a picture, 0 picks from storage and 2 picks a PDF. It returns true after the
     * camera or storage choice, and false for the PDF or an unknown index.
     */
    private boolean onPhotoSourceSelected(int requestCode, MaterialDialog materialDialog, View view, int which, CharSequence text) {
        switch (which) {
            case 1:

                if (!PermissionUtils.hasCameraPermission(getActivity())) {
                    String[] permissions = {Manifest.permission.CAMERA};
                    requestPermissions(permissions, 1005);
                } else {
                    launchCamera(requestCode);
                }

                break;
            case 0:

                // With multiple images enabled, onActivityResult reads the result for this code as
                // an "images" array of paths instead of a single URI.
                if (AppPreferences.getSettings().getEnableMultipleImages()) {
                    GligarPicker albumSelect = new GligarPicker();
                    albumSelect.requestCode(2006);
                    albumSelect.withFragment(this);
                    albumSelect.limit(10);
                    albumSelect.show();

                } else {
                    Intent intent = new Intent();
                    // Single-image picking uses the document picker limited to local files on API
                    // 19 and up, and the content chooser on older devices. Both are filtered to
                    // images.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    } else {
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                    }
                    intent.setType("image/*");
                    startActivityForResult(intent, requestCode);
                }
                break;

            case 2:
                openPdfPicker();
                return false;
            default:
                return false;
        }
        return true;
    }

    /**
     * ProofPaymentListener also calls this for payment proofs, so the request code decides where
     * the upload ends up.
     */
    final void launchCamera(int requestCode) {

        if (AppPreferences.getSettings().getEnableMultipleImages()) {

            GligarPicker albumSelect = new GligarPicker();
            albumSelect.cameraDirect(true);
            albumSelect.requestCode(requestCode);
            albumSelect.limit(10);

            albumSelect.withFragment(this);
            albumSelect.show();

        } else {
            // From API 24 the output URI comes from a content provider, because plain file URIs
            // can no longer be passed to other apps there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                m_imgUri = PermissionUtils.createImageUri(getActivity());
                Intent cameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, m_imgUri);
                startActivityForResult(cameraIntent, requestCode);
            } else {
                m_imgUri = PermissionUtils.createImageFileUri();
                Intent cameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, m_imgUri);
                startActivityForResult(cameraIntent, requestCode);
            }

        }
    }

    /**
     * Shows the message with a single OK button that only dismisses it.
     */
    private void showErrorDialog(String message) {
        new MaterialDialog.Builder(Objects.requireNonNull(getActivity()))
                .content(message)
                .positiveText(android.R.string.ok)
                .titleColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.text_color))
                .onPositive((dialog, which) -> {
                    dialog.dismiss();
                })
                .positiveColor(Color.parseColor("#2e3359"))
                .build()
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept because initViews later looks up every widget through it.
        view = inflater.inflate(R.layout.signature_view, container, false);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses a no-title light dialog style. onStart then stretches the window to full screen.
        setStyle(STYLE_NO_TITLE, R.style.DialogThemeLight);
    }

    /**
     * The callback is taken from the parent fragment first, then from the host activity. If
     * neither implements it, a save finishes without notifying anyone.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        injectDependencies();

        if (getParentFragment() instanceof OrderUpdatedCallback) {
            callback = (OrderUpdatedCallback) getParentFragment();
        } else if (context instanceof OrderUpdatedCallback) {
            callback = (OrderUpdatedCallback) context;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restored state takes priority over the arguments, so after recreation initViews sees the
        // in-progress order and the uploaded URLs and ids.
        if (savedInstanceState != null) {
            order = savedInstanceState.getParcelable("order");
            transferRecordMaps = (HashMap<Integer, Long>) savedInstanceState.getSerializable("transferRecordMaps");
            photoUrl = savedInstanceState.getString("photoUrl");
            photoId = (Long) savedInstanceState.getSerializable("photoId");
            isLocal = savedInstanceState.getBoolean("isLocal");
            signatureUrl = savedInstanceState.getString("signatureUrl");
            signatureId = (Long) savedInstanceState.getSerializable("signatureId");
        }
        initViews();
    }

    /**
     * Drops the callback and any pending path resolution, so late results don't reach a detached
     * fragment.
     */
    @Override
    public void onDetach() {
        callback = null;
        if (prepareUploadDisposable != null && !prepareUploadDisposable.isDisposed()) {
            prepareUploadDisposable.dispose();
        }
        super.onDetach();
    }

    /**
     * Any upload results still waiting are discarded when the fragment pauses.
     */
    @Override
    public void onPause(){
        super.onPause();

        if(uploadResults!= null && !uploadResults.isEmpty()){
            uploadResults.clear();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 1002 needs all three grants, and 1005 needs the camera grant. keyImageUpload
        // then picks either the photo dialog or the scanner.
        if (requestCode == 1002 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                grantResults[2] == PackageManager.PERMISSION_GRANTED) {
            if (keyImageUpload != 0) {
                showPhotoSourceDialog(2006);
            } else {
                startBarcodeScan();
            }
        } else if (requestCode == 1005 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (keyImageUpload != 0) {
                showPhotoSourceDialog(2006);
            } else {
                startBarcodeScan();
            }
        }

        // When 1005 is granted while the photo flow is waiting, the camera is also opened
        // directly, with keyImageUpload (2006) as its request code.
        if (requestCode == 1005 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (keyImageUpload != 0) {
                launchCamera(keyImageUpload);
            }
        }

    }

    /**
     * Sends each result on by request code. 2009, 2006 and the proof code become uploads under the
     * same code, unless the camera or picker was cancelled; 1 is a scanner result, 4 is the
     * multi-piece scan and 2522 is a picked PDF.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = null;
        if ((requestCode == 2009 || requestCode == 2006 || requestCode == ProofPaymentDialog.REQUEST_CODE) && resultCode == Activity.RESULT_OK) {

            // In multiple-image mode the picker returns a path array under "images"; a result
            // without one (a picked proof image) takes the single-image path. Paths that no longer
            // exist are skipped.
            if(AppPreferences.getSettings().getEnableMultipleImages() && data != null && data.hasExtra("images")) {
                try{
                    ArrayList<File> fileList = new ArrayList<>();
                    String[] filePathList = data.getExtras().getStringArray("images");
                    for (int i=0; i< filePathList.length;i++){
                        File file = new File(filePathList[i]);
                        if (file.exists()){
                            fileList.add(file);
                        }
                    }
                    uploadFileList(fileList, requestCode);

                }catch (NullPointerException ex){
                    ToastUtils.showMessage(getActivity(), getString(R.string.get_file_error));
                    Timber.e(ex, "Unable to upload file from the given uri");
                }

            } else {

                // Single-image mode takes, in this order: a returned URI, a thumbnail bitmap under
                // "data" saved to a file, or the camera output URI set in launchCamera.
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                } else if (data != null && data.getExtras() != null &&
                        data.getExtras().containsKey("data")
                ) {
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    File file = FileUtils.saveBitmap(getActivity(), bitmap);
                    if (file != null) {
                        uri = Uri.fromFile(file);
                    }
                } else {
                    uri = m_imgUri;
                }

                if (uri != null) {
                    try {
                        String path = FileUtils.getPath(uri);
                        uploadFromPath(path, requestCode);
                    } catch (URISyntaxException ex) {
                        ToastUtils.showMessage(getActivity(), getString(R.string.get_file_error));
                        Timber.e(ex, "Unable to upload file from the given uri");
                    }
                }

            }
        } else if (requestCode == 1) {
            // A scanned code is written into the waybill field and validated. An empty or missing
            // result shows a no-data toast.
            ScanResult scanResult = BatchScannerActivity.parseScanResult(requestCode, resultCode, data);

            if (scanResult != null && !TextUtils.isEmpty(scanResult.getContents())) {
                String code = scanResult.getContents();
                waybillTextRecip.setText(code);
                validateBarcode(code, true);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_data_scan_recieved), Toast.LENGTH_LONG).show();
            }

        }else if(requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // A finished multi-piece scan marks the order scanned and stores the count; with every
            // piece scanned the success icon replaces the button.
            order.setScanned(true);
            multiScanSuccessCount = data.getIntExtra("countScan",0);
            ViewUtils.setGone(ivScanBtnSuccess, multiScanSuccessCount != order.getPiece_count());
            ViewUtils.setGone(multiScanButton, multiScanSuccessCount == order.getPiece_count());
        }else if(requestCode == ProofPaymentDialog.FILE_UPLOAD_DELIVERY_PICK_FILE_PDF_CODE && resultCode == Activity.RESULT_OK){
            // PDFs go through startUploadFromUri because their URI may have no direct file path
            // and may need copying first.
            Uri pdfUri = data.getData();
            startUploadFromUri(pdfUri,requestCode);
        }
    }

    /**
     * Builds a result record for a file kept on the device, with a random id and its absolute
     * path. It is then processed exactly like a server result, with isLocal set so the
     * SignatureItem is marked local.
     */
    private void addUploadRecord(File file, Integer requestCode) {
        FileUploadMultipleData record = new FileUploadMultipleData();
        record.setId(String.valueOf(new Random().nextLong()));
        record.setUrl(file.getAbsolutePath());
        uploadResults.clear();
        uploadResults.add(record);
        transferRecordMaps.put(requestCode, record.getId());
        isLocal = true;
        handleUploadResults(requestCode);
    }

    /**
     * Applies each pending result according to the request code. Photos (2006) and PDFs (2522) are
     * added to the photo lists and become the current photo, the signature (2009) fills the
     * signature fields and saves, and the proof code hands the URL to the open proof dialog.
     */
    private void handleUploadResults(int requestCode) {
        for (int i = 0; i < uploadResults.size(); i++) {
            FileUploadMultipleData data = uploadResults.get(i);

            if (requestCode == 2006 || requestCode == ProofPaymentDialog.FILE_UPLOAD_DELIVERY_PICK_FILE_PDF_CODE) {
                try {
                    updatePhotoButton(iBtnPhoto);
                    ViewUtils.setGone(progressBar, true);
                    photoUrlList.add(data.getUrl());
                    photoIdList.add(data.getId());
                    photoUrl = data.getUrl();
                    photoId = data.getId();
                }catch (NullPointerException ex){
                    ToastUtils.showMessage(getActivity(), "Oops! Something went wrong. Please try again later.");
                }
            } else if (requestCode == 2009) {
                try {
                    ViewUtils.setGone(progressBar, true);
                    signatureUrl = data.getUrl();
                    signatureId = data.getId();
                    buildAndSaveSignature();
                }catch (NullPointerException ex){
                    ToastUtils.showMessage(getActivity(), "Oops! Something went wrong. Please try again later.");
                }
            } else if (requestCode == ProofPaymentDialog.REQUEST_CODE) {
                try{
                    ViewUtils.setGone(progressBar, true);
                    proofPaymentDialog.setProofImageUrl(data.getUrl());
                }catch (NullPointerException ex){
                    ToastUtils.showMessage(getActivity(), "Oops! Something went wrong. Please try again later.");
                }
            }
        }
    }


    private void uploadFromPath(String path, int requestCode) {

        if (path == null) {
            ToastUtils.showMessage(getActivity(), getResources().getString(R.string.toast_filepath_problem));
        } else {
            // Images are passed through ImageUtils.resize with 1000 by 1000 bounds before upload.
            // A null path only shows a toast.
            File image = ImageUtils.resize(new File(path), 1000, 1000);
            ArrayList<File> fileList = new ArrayList<>();
            fileList.add(image);
            uploadFiles(fileList, requestCode);
        }
    }

    private void uploadFileList(ArrayList<File> images, int requestCode) {
        if (images == null) {
            ToastUtils.showMessage(getActivity(), getResources().getString(R.string.toast_filepath_problem));
        } else {
            uploadFiles(images, requestCode);
        }
    }

    /**
     * Making the preview button visible shows that a photo has been attached.
     */
    private void updatePhotoButton(ImageButton imageButton) {
        ViewUtils.setInvisible(imageButton, false);
    }

    /**
     * Opens payment collection only for eligible orders. Because && binds tighter than ||, an
     * order that has arrived with payment not done qualifies on its own. Otherwise the order must
     * be left with a concierge, or have one of the listed statuses while unpaid or left with a
     * concierge.
     */
    private void processPendingCharges() {
        if (order.getStatus() == OrderStatus.ARRIVED_TO_DELIVERY_ADDRESS && !order.isPaymentStatus() ||
                RecipientDropDownEnum.LEAVE_CONCIERGE == order.getRecipientNotAvailable() || Arrays.asList(OUT_FOR_DELIVERY, BAD_RECIPIENT_ADDRESS, RECIPIENT_NOT_AVAILABLE, RECIPIENT_MOBILE_SWITCHED_OFF, RECIPIENT_MOBILE_WRONG, RECIPIENT_MOBILE_NO_RESPONSE, RECIPIENT_ADDRESS_CHANGE_REQUESTED, COD_NOT_READY, FUTURE_DELIVERY_REQUESTED, OUT_OF_DELIVERY_AREA, UNABLE_TO_ACCESS_RECIPIENT_PREMISES, NO_CAPACITY_FOR_DELIVERY, ID_OR_DOCUMENT_REQUIRED_MISSING, BAD_WEATHER_DURING_DELIVERY, RECIPIENT_NAME_MISSING, COLLECTION_ARRANGED_OR_REQUESTED, WRONG_SHIPMENT, INCOMPLETE_PARCEL, DELIVERY_DELAY_DUE_TO_LATE_BOOKING, NO_TIME_FOR_DELIVERY, DELIVER_FAILED, ARRIVED_TO_DELIVERY_ADDRESS, DELIVERY_REJECTED, OTHER_REASON, OFFICE_CLOSED).contains(order.getStatus()) &&
                (!order.isPaymentStatus() || RecipientDropDownEnum.LEAVE_CONCIERGE == order.getRecipientNotAvailable())) {
            ChargeItem serviceChargeItem = order.getChargeItem(SERVICE);
            ChargeItem codChargeItem = order.getChargeItem(ChargeType.COD);

            // Only unpaid service and COD items are collected. Each becomes a ReceiveChargeItem
            // paid by the recipient and linked to its charge id, and the order is flagged COD-paid
            // as soon as collection starts.
            if ((serviceChargeItem != null && !serviceChargeItem.isPaid()) || (codChargeItem != null && !codChargeItem.isPaid())) {
                order.setCodPaid(true);
                ArrayList<ReceiveChargeItem> receiveChargeItems = new ArrayList<>();
                if (serviceChargeItem != null && !order.isChargeItemPaid(SERVICE)) {
                    ReceiveChargeItem serviceChargeItemPayment = new ReceiveChargeItem();
                    serviceChargeItemPayment.setOrderId(order.getId());
                    serviceChargeItemPayment.setChargeType(SERVICE);
                    serviceChargeItemPayment.setCharge(order.getChargeItem(SERVICE).getCharge());
                    serviceChargeItemPayment.setPaid(true);
                    serviceChargeItemPayment.setPayer(PaymentDoneByType.RECIPIENT);
                    serviceChargeItemPayment.setChargeId(order.getChargeItem(SERVICE).getId());
                    receiveChargeItems.add(serviceChargeItemPayment);
                }
                if (codChargeItem != null && !order.isChargeItemPaid(ChargeType.COD)) {
                    ReceiveChargeItem codChargeItemPayment = new ReceiveChargeItem();
                    codChargeItemPayment.setOrderId(order.getId());
                    codChargeItemPayment.setChargeType(ChargeType.COD);
                    codChargeItemPayment.setCharge(order.getChargeItem(ChargeType.COD).getCharge());
                    codChargeItemPayment.setPaid(true);
                    codChargeItemPayment.setPayer(PaymentDoneByType.RECIPIENT);
                    codChargeItemPayment.setChargeId(order.getChargeItem(ChargeType.COD).getId());
                    receiveChargeItems.add(codChargeItemPayment);
                }

                // A POS transaction already recorded for this order is submitted directly without
                // asking again. Otherwise the accept-payment dialog offers the payment methods
                // that PaymentCallbackHandler handles.
                POSTransactionsManager.POSTransactionItem posTransaction = POSTransactionsManager.Companion.getTransaction(order.getId());

                if (posTransaction == null) {
                    acceptPaymentDialog = new AcceptPaymentDialog(getContext(), order, receiveChargeItems, false, new PaymentCallbackHandler(this, receiveChargeItems));
                    acceptPaymentDialog.show();
                } else {
                    submitPayment(PaymentType.POS, posTransaction.getChargeItems(), posTransaction.getReceiptNumber(), posTransaction.getTerminalNumber());
                }
            }

        }
    }

    /**
     * The picked PDF comes back in onActivityResult under 2522.
     */
    private void openPdfPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        startActivityForResult(Intent.createChooser(intent, "Select pdf file"), ProofPaymentDialog.FILE_UPLOAD_DELIVERY_PICK_FILE_PDF_CODE);

    }


    /**
     * Passes the URI's file path to the emitter, copying the content into the cache when there is
     * no direct path. On a URI or I/O error nothing is passed to the emitter.
     */
    private void resolveUriToFile(Uri uri, io.reactivex.SingleEmitter<String> emitter) throws Exception {
        try {
            String filepath = FileUtils.getPath(uri);
            String inputFilepath = filepath == null ? FileUtils.copyToCache(uri, getContext()).getAbsolutePath() : filepath;
            emitter.onSuccess(inputFilepath);
        } catch (URISyntaxException | IOException e) {
            Timber.e(e, "Unable to upload file from the given uri");
        }
    }

    private void uploadResolvedPath(int requestCode, String path) throws Exception {
        uploadFromPath(path, requestCode);
    }

    private void showFilePathError(Throwable throwable) throws Exception {
        Toast.makeText(getActivity(), getResources().getString(R.string.toast_filepath_problem), Toast.LENGTH_LONG).show();
    }

    /**
     * Any earlier resolution is cancelled, so only the latest pick is uploaded.
     */
    private void startUploadFromUri(Uri uri, int requestCode) {
        if (uri == null) return;
        if (prepareUploadDisposable != null && !prepareUploadDisposable.isDisposed()) {
            prepareUploadDisposable.dispose();
        }

        Toast.makeText(getContext(), "Preparing for upload...", Toast.LENGTH_SHORT).show();

        // resolve the file path off the main thread, then upload on the main thread
        prepareUploadDisposable = io.reactivex.Single.<String>create(emitter -> resolveUriToFile(uri, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(filepath -> uploadResolvedPath(requestCode, filepath), throwable -> showFilePathError(throwable));
    }


    /**
     * Picasso's blocking get runs inside the background task. Setting the result on the pad also
     * makes it the current signature for submitSignature.
     */
    private void loadSignatureImage(String url) {
        new AsyncCallTask<Bitmap>(getActivity()) {
            @Override
            public Bitmap call() throws Exception {
                return Picasso.get().load(url).get();
            }

            @Override
            protected void onSuccess(Bitmap bitmap) throws Exception {
                super.onSuccess(bitmap);
                if (bitmap != null) {
                    signatureBitmap = bitmap;
                    signaturePad.setSignatureBitmap(signatureBitmap);
                }
                ViewUtils.setGone(progressBar, true);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                ViewUtils.setGone(progressBar, true);
            }
        }.execute();
    }

    /**
     * Accepts a barcode that the order recognises or that equals its order or shipment number.
     * Empty input shows a toast and returns false. Any other value returns false at once and
     * starts a server lookup, and when called from submit (showSucces false) a match in that
     * lookup submits again.
     */
    private boolean validateBarcode(String barcode, boolean showSucces) {

        if (TextUtils.isEmpty(barcode)) {
            showBarcodeNotFound();
        } else if (!order.isValidBarcode(barcode) && !barcode.equals(order.getOrderNumber()) && !barcode.equals(order.getShipmentNumber())) {
            showBarcodeNotFound();
            if (PermissionUtils.isNetworkAvailable()) {
                fetchOrderByBarcode(barcode, !showSucces);
            } else {
                ToastUtils.showMessage(getActivity(), R.string.no_internet_con);
            }
            return false;
        } else {
            if (showSucces) {
                showBarcodeFound();
            }
            return true;
        }

        return false;
    }


    /**
     * A match needs the fetched order to have the same id. The fetched copy then replaces the
     * local order and enables saving. No answer from the server shows the no-connection toast; the
     * server's refusal (no such order) shows "not found".
     */
    private void fetchOrderByBarcode(final String barcode, final boolean submitAfter) {
        new FetchOrderByBarcodeTask(getActivity(), userService, barcode) {
            @Override
            protected void onSuccess(OrderItem result) throws Exception {
                super.onSuccess(result);
                if (result != null && Objects.equals(result.getId(), order.getId())) {
                    order = result;
                    showBarcodeFound();
                    if (submitAfter) {
                        submitSignature();
                    }
                } else {
                    showBarcodeNotFound();
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (e instanceof IOException && !(e instanceof RequestException)) {
                    Toast.makeText(getActivity(), R.string.no_internet_con, Toast.LENGTH_LONG).show();
                } else {
                    showBarcodeNotFound();
                }
            }

        }.start();
    }

    /**
     * Saves the order on the schedulers set by ObservableUtils. Success and failure are only
     * passed to Timber.
     */
    private void saveOrder() {
        ObservableUtils.applySchedulers(AbstractOrderItem.save(order))
                .subscribe(new SingleObserver<OrderItem>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(OrderItem orderItem) {
                        Timber.d("orderSaved id:%s", orderItem.getId());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e, "error orderSaved id:%s", order.getId());
                    }
                });
    }

    /**
     * Copies the form into the order and into a new SignatureItem of type delivery_signature. The
     * actual name, when filled in, overrides the name field.
     */
    private void buildAndSaveSignature() {
        order.setRecipientSignature(true);

        EditText name = etName;
        if (!actualName.getText().toString().trim().isEmpty()) {
            name = actualName;
        }

        order.setDeliveredTo(name.getText().toString());
        order.setDeliveredToPhone(etPhone.getText().toString());
        order.setDeliveredToPhotoId(photoId);
        order.setDeliverySignatureId(signatureId);

        SignatureItem signatureItem = new SignatureItem();
        signatureItem.setOrderId(order.getId());
        signatureItem.setName(order.getDeliveredTo());
        signatureItem.setPhone(order.getDeliveredToPhone());
        signatureItem.setPhotoId(photoId);
        signatureItem.setPhoto(photoUrl);
        signatureItem.setSignature(signatureUrl);
        signatureItem.setSignatureId(signatureId);
        signatureItem.setLocal(isLocal);
        signatureItem.setType("delivery_signature");

        ViewUtils.setGone(progressBar, true);
        String photoIds = "";

        // Every photo id gets a leading bar. For example, ids 5 and 9 give "|5|9", and no photos
        // give an empty string.
        for (int i = 0; i < photoIdList.size(); i++) {
            photoIds += "|" + photoIdList.get(i);
        }
        signatureItem.setPhotoIds(photoIds);
        saveSignatureItem(signatureItem);
    }

    /**
     * Saves the item as unsynced first and only then the order. The dialog closes only after both
     * succeed, so a failure in either leaves it open.
     */
    private void saveSignatureItem(SignatureItem item) {
        item.setSynced(false);
        ObservableUtils.applySchedulers(item.save(item))
                .subscribe(new SingleObserver<SignatureItem>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(SignatureItem savedItem) {
                        Timber.d("orderSignatureItemSaved id:%s", savedItem.getId());
                        ObservableUtils.applySchedulers(AbstractOrderItem.save(SignatureFragment.this.order))
                                .subscribe(new SingleObserver<OrderItem>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                    }

                                    @Override
                                    public void onSuccess(OrderItem orderItem) {
                                        Timber.d("orderSaved id:%s", orderItem.getId());
                                        finishWithCallback();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Timber.e(e, "error orderSaved id:%s", order.getId());
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e, "error orderHistorySaved id:%s", order.getId());
                    }
                });
    }

    /**
     * A match re-enables the save button and confirms it with a toast.
     */
    private void showBarcodeFound() {
        btnSave.setEnabled(true);
        Toast.makeText(getContext(), R.string.message_text_barcode_result_ok, Toast.LENGTH_SHORT).show();
    }

    private void showBarcodeNotFound() {
        Toast.makeText(getContext(), R.string.message_text_barcode_result_no, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hands the updated order to the host, then dismisses only while the fragment is still added,
     * because the save may finish after it has left.
     */
    private void finishWithCallback() {
        if (callback != null) {
            callback.onOrderUpdated(order, false);
        }
        try {
            if (isAdded()) {
                dismissSafely();
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Forces the window to full width and height. When the fragment is not shown as a dialog
        // there is no dialog, and nothing is done.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys that onActivityCreated reads back.
        super.onSaveInstanceState(outState);
        outState.putParcelable("order", order);
        outState.putSerializable("photoUrl", photoUrl);
        outState.putSerializable("photoId", photoId);
        outState.putSerializable("signatureUrl", signatureUrl);
        outState.putSerializable("isLocal", isLocal);
        outState.putSerializable("signatureId", signatureId);
        outState.putSerializable("transferRecordMaps", transferRecordMaps);
    }

    /**
     * Package-private so the payment handlers can call it. It sends the charges with the payment
     * method, receipt and terminal numbers, plus the stored proof upload id if there is one.
     */
    final void submitPayment(PaymentType paymentType, List<ReceiveChargeItem> charges, String receiptNumber, String terminalNumber) {
        new ReceivePaymentTask(getActivity(), order.getId(), charges, paymentType, receiptNumber, transferRecordMaps.get(ProofPaymentDialog.REQUEST_CODE), terminalNumber) {
            @Override
            protected void onSuccess(List<ChargeItem> result) throws Exception {
                super.onSuccess(result);
                // A completed POS payment removes the stored transaction, so processPendingCharges
                // won't submit it again the next time.
                if (paymentType == PaymentType.POS) {
                    POSTransactionsManager.Companion.removeTransaction(order.getId());
                }
                if (result != null) {
                    applyChargeItems(order, result, true);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (e instanceof RequestException) {
                    ((RequestException) e).getStatus();
                }
            }
        }.start();
    }

    /**
     * With sync set, the server's list replaces the order's charges entirely. Otherwise items are
     * merged by charge type and the order is saved.
     */
    private void applyChargeItems(OrderItem order, List<ChargeItem> chargeItems, boolean sync) {
        if (chargeItems == null) return;

        if (sync) {
            ChargeItemsListModel chargeItemsListModel = new ChargeItemsListModel();
            chargeItemsListModel.addAll(chargeItems);
            order.setChargeItems(chargeItemsListModel);
        } else {
            for (ChargeItem chargeItem : chargeItems) {
                ChargeItem exists = order.getChargeItem(chargeItem.getChargeType());
                if (exists != null) {
                    order.getChargeItems().remove(exists);
                    order.getChargeItems().add(chargeItem);
                } else {
                    order.getChargeItems().add(chargeItem);
                }
            }
            order.setActualDeliveryOption(DeliveredEnum.DELIVERED);
            saveOrder();
        }
        // If COD is present and unpaid, or service is unpaid, the driver is asked to collect
        // payment. Otherwise any open payment dialogs are closed.
        if ((order.hasChargeItem(ChargeType.COD) && !order.isChargeItemPaid(ChargeType.COD)) || !order.isChargeItemPaid(SERVICE)) {

            order.setActualDeliveryOption(DeliveredEnum.DELIVERED);
            showErrorDialog(getString(R.string.pls_receive_payment));
        } else {
            order.setActualDeliveryOption(DeliveredEnum.DELIVERED);
            if (proofPaymentDialog != null) {
                proofPaymentDialog.dismiss();
            }
            if (acceptPaymentDialog != null) {
                acceptPaymentDialog.dismiss();
            }
        }
    }

    /**
     * acceptPaymentDialog exists only after processPendingCharges has opened it.
     */
    @Override
    public void dismissAcceptPayment() {
        acceptPaymentDialog.dismiss();
    }
}
