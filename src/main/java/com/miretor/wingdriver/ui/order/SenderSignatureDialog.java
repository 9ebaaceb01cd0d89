/*
 * Runs the pickup step for the sender: it collects the sender's name, phone, drawn signature,
 * optional photos or a PDF, and the waybill barcode, then stores a SignatureItem and the updated
 * order. setupViews reads the order from the arguments, fills the form, and posts a service-charge
 * check that either shows AcceptPaymentDialog or resubmits a pending POS transaction. Every file
 * goes through uploadFilesToServer, or through addLocalFile when offline or when the upload fails
 * on I/O. Both fill uploadResults and transferRecordMaps under a request tag; handleUploadResults
 * routes the result by that tag. AcceptPaymentCallback, ProofPaymentCallback and
 * BarcodeSaveCallback reach back into the package-private members order, transferRecordMaps,
 * proofPaymentDialog, submitPayment, openCamera and onBarcodeSaved.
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.ChargeType;
import com.miretor.wingdriver.data.Driver;
import com.miretor.wingdriver.data.FileUploadMultipleData;
import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.data.PaymentDoneByType;
import com.miretor.wingdriver.data.client.PublicService;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.data.request.PaymentType;
import com.miretor.wingdriver.db.ChargeItemsListModel;
import com.miretor.wingdriver.db.model.AbstractOrderItem;
import com.miretor.wingdriver.db.model.BarcodeItem;
import com.miretor.wingdriver.db.model.ChargeItem;
import com.miretor.wingdriver.db.model.OrderItem;
import com.miretor.wingdriver.db.model.ReceiveChargeItem;
import com.miretor.wingdriver.db.model.SignatureItem;
import com.miretor.wingdriver.ui.base.BaseActivity;
import com.miretor.wingdriver.ui.batch.BarcodeUpdateTask;
import com.miretor.wingdriver.ui.batch.BatchScannerActivity;
import com.miretor.wingdriver.ui.delivery.OrderUpdatedCallback;
import com.miretor.wingdriver.ui.payment.OrderDialogListener;
import com.miretor.wingdriver.ui.posterminal.POSTransactionsManager;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.FileUploadTask;
import com.miretor.wingdriver.utility.AcceptPaymentDialog;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.ForegroundImageView;
import com.miretor.wingdriver.utility.ObservableUtils;
import com.miretor.wingdriver.utility.PermissionUtils;
import com.miretor.wingdriver.utility.ProofPaymentDialog;
import com.miretor.wingdriver.utility.ScanResult;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.utility.ViewUtils;
import com.miretor.wingdriver.utility.FileUtils;
import com.miretor.wingdriver.utility.ImageUtils;
import com.miretor.wingdriver.utility.scanner.ScanLauncher;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.material.button.MaterialButton;
import com.honeywell.aidc.BarcodeReadEvent;
import com.opensooq.supernova.gligar.GligarPicker;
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

import kotlin.Unit;

import timber.log.Timber;

/**
 * OrderDialogListener only adds dismissAcceptPayment here. The click and focus listener roles
 * serve the buttons and the waybill field wired in setupViews.
 */
public class SenderSignatureDialog extends AppCompatDialogFragment implements View.OnClickListener, View.OnFocusChangeListener, OrderDialogListener {

    /**
     * Both services are filled by injectDependencies from onAttach, so they are null until the
     * fragment is attached. userService is used by BarcodeUpdateTask and publicService by
     * FileUploadTask.
     */
    @Inject UserService userService;
    @Inject PublicService publicService;
    private ProgressBar progressBar;
    /**
     * Package-private so the payment and barcode callback classes can read it. It is loaded from
     * the "order" argument in setupViews and written back into saved state.
     */
    OrderItem order;
    /**
     * Set in onAttach, with a parent fragment taking priority over the host context, and nulled in
     * onDetach. saveSignature notifies it only when it is non-null.
     */
    private OrderUpdatedCallback callback;

    private EditText etName;
    private EditText etPhone;
    private ImageButton iBtnPhoto;
    /**
     * Hold the last photo handled by handleUploadResults for tags 2006 or 2522. Earlier photos
     * survive only in photoUrlList and photoIdList.
     */
    private String photoUrl;
    private Long photoId;

    private MaterialButton btnPhoto;

    /**
     * Set by handleUploadResults for tag 2009 just before saveSignatureData copies them into the
     * order and the SignatureItem.
     */
    private String signatureUrl;
    private Long signatureId;
    private SignaturePad signaturePad;
    /**
     * Non-null only while the pad listener's onSigned() has supplied a bitmap, and reset by onClear() or the
     * clean button. submitSignature decides whether to validate and upload a signature from this
     * field.
     */
    private Bitmap signatureBitmap;

    /**
     * Collect every photo result until saveSignature has notified the callback. saveSignatureData
     * joins the ids into one string.
     */
    private ArrayList<String> photoUrlList = new ArrayList<>();
    private ArrayList<Long> photoIdList = new ArrayList<>();

    /**
     * Holds the results handleUploadResults walks. A server success or a file from addLocalFile
     * replaces the whole list, and onPause empties it.
     */
    private List<FileUploadMultipleData> uploadResults = new ArrayList<>();
    private ImageView multiScanButton,ivScanBtnSuccess;
    private RelativeLayout multiScanLayout, waybillLayout;
    private EditText waybillText;
    /**
     * Set from the scanner's code id, or from ScanResult, before saveBarcode runs. A barcode typed
     * by hand carries whatever type the last scan left here, or null.
     */
    private String barcodeType;

    /**
     * Maps an upload tag to the id of the file uploaded under it. When several files share a tag,
     * the last one wins. submitPayment reads the ProofPaymentDialog.REQUEST_CODE entry,
     * and ProofPaymentCallback removes it.
     */
    HashMap<Integer, Long> transferRecordMaps = new HashMap<>();
    /**
     * checkToSave makes onBarcodeSaved call submitSignature again once a barcode finishes saving.
     */
    private boolean savedBarcode = false, checkToSave = false;
    private Driver driver;

    private AcceptPaymentDialog acceptPaymentDialog;
    /**
     * Package-private because AcceptPaymentCallback creates and shows it, and ProofPaymentCallback
     * dismisses it.
     */
    ProofPaymentDialog proofPaymentDialog;
    private View view;
    private TextView multiScantitle;

    /**
     * Records which button asked for permissions, so onRequestPermissionsResult knows what to
     * resume. 0 means the barcode reader and 2006 means the photo button.
     */
    private int keyImageUpload=0;
    /**
     * True when the last file handled exists only on the device, with a random id from
     * addLocalFile. It is copied into SignatureItem.setLocal.
     */
    private boolean isLocal = false;
    /**
     * Kept so a new PDF pick or onDetach can dispose a path resolution that is still running.
     */
    private Disposable prepareUploadDisposable;
    /**
     * Turns a single image path into a compressed file and sends it on under the caller's request
     * code, which later selects the branch in handleUploadResults. A null path, for example from a
     * failed URI lookup, only shows a toast.
     */
    private void compressAndUpload(String fileToCompress, int tag) {
        if (fileToCompress == null) {
            ToastUtils.showMessage(getActivity(), getResources().getString(R.string.toast_filepath_problem));
            return;
        }

        // The 1000 and 1000 limits go straight to ImageUtils.resize, and the compressed file is
        // the one uploaded.
        File file = ImageUtils.resize(new File(fileToCompress), 1000, 1000);

        ArrayList<File> files = new ArrayList<>();
        files.add(file);
        uploadFilesToServer(files, tag);
    }

    /**
     * Used by the multiple-image branch of onActivityResult. Those files are sent as they are,
     * with no compression step.
     */
    private void uploadFiles(ArrayList<File> files, int tag) {
        if (files == null) {
            ToastUtils.showMessage(getActivity(), getResources().getString(R.string.toast_filepath_problem));
            return;
        }

        uploadFilesToServer(files, tag);
    }

    private void hideImageButton(ImageButton imageButton) {
        ViewUtils.setInvisible(imageButton, false);
    }

    /**
     * Works out whether the sender still owes the service charge. That is the case when the order
     * status is in the pickup list and the SERVICE charge is unpaid. It acts only when the payer
     * is SENDER.
     */
    private void checkServicePayment() {
        boolean serviceCharged = false;
        if (order.getStatus() == OrderStatus.ARRIVED && !order.isChargeItemPaid(ChargeType.SERVICE))
            serviceCharged = true;
        if (Arrays.asList(
                OrderStatus.ON_PICK_UP,
                OrderStatus.BAD_SENDER_ADDRESS,
                OrderStatus.PICKUP_FAILED,
                OrderStatus.SENDER_NOT_AVAILABLE,
                OrderStatus.PARCEL_NOT_READY,
                OrderStatus.SENDER_MOBILE_SWITCHED_OFF,
                OrderStatus.SENDER_MOBILE_WRONG,
                OrderStatus.SENDER_MOBILE_NO_RESPONSE,
                OrderStatus.OUT_OF_PICKUP_AREA,
                OrderStatus.FUTURE_PICKUP_REQUESTED,
                OrderStatus.SENDER_ADDRESS_CHANGE_REQUESTED,
                OrderStatus.UNABLE_TO_ACCESS_SENDER_PREMISES,
                OrderStatus.PROHIBITED_ITEMS,
                OrderStatus.INCORRECT_PACKING,
                OrderStatus.NO_AWB_PRINTED,
                OrderStatus.PICKUP_DELAY_DUE_TO_LATE_BOOKING,
                OrderStatus.BAD_WEATHER_DURING_PICKUP,
                OrderStatus.SENDER_NAME_MISSING,
                OrderStatus.PICKUP_REJECTED,
                OrderStatus.NO_CAPACITY,
                OrderStatus.ARRIVED).contains(order.getStatus()) && !order.isChargeItemPaid(ChargeType.SERVICE))
            serviceCharged = true;
        if (serviceCharged && !order.isChargeItemPaid(ChargeType.SERVICE) && PaymentDoneByType.SENDER.equals(order.getPayer())) {
            order.setCodPaid(false);
            // A single SERVICE entry marked paid and attributed to the sender. This list is shared
            // with AcceptPaymentCallback, so every payment route submits the same items.
            final ArrayList<ReceiveChargeItem> payments = new ArrayList<>();
            ReceiveChargeItem receiveChargeItem;

            receiveChargeItem = new ReceiveChargeItem();
            receiveChargeItem.setOrderId(order.getId());
            receiveChargeItem.setChargeType(ChargeType.SERVICE);
            receiveChargeItem.setCharge(order.getChargeItem(ChargeType.SERVICE).getCharge());
            receiveChargeItem.setPaid(true);
            receiveChargeItem.setPayer(PaymentDoneByType.SENDER);
            receiveChargeItem.setChargeId(order.getChargeItem(ChargeType.SERVICE).getId());
            payments.add(receiveChargeItem);
            // A POS transaction still recorded for this order is resubmitted without asking the
            // driver again. Its receipt number goes into the signature argument and the terminal
            // number into refId.
            POSTransactionsManager.POSTransactionItem mpos = POSTransactionsManager.Companion.getTransaction(order.getId());
            if(mpos==null) {
                acceptPaymentDialog = new AcceptPaymentDialog(getContext(), order, payments, true, new AcceptPaymentCallback(this,payments));
                acceptPaymentDialog.show();
            }else{
                submitPayment(PaymentType.POS,mpos.getChargeItems(),mpos.getReceiptNumber(),mpos.getTerminalNumber());
            }
        }
    }

    /**
     * Gives a file that could not reach the server a random id and uses its absolute path as the
     * URL. It then runs the same tag dispatch as a server success, so offline pickups still
     * complete, with isLocal telling the stored SignatureItem that the file is local.
     */
    private void addLocalFile(File file, Integer tag) {
        FileUploadMultipleData record = new FileUploadMultipleData();
        record.setId(String.valueOf(new Random().nextLong()));
        record.setUrl(file.getAbsolutePath());
        uploadResults.clear();
        uploadResults.add(record);
        transferRecordMaps.put(tag, record.getId());
        isLocal = true;
        handleUploadResults(tag);
    }

    /**
     * dismissAllowingStateLoss lets async callbacks close the dialog even after the host has saved
     * its state.
     */
    final void dismissDialog() {
        dismissAllowingStateLoss();
    }

    /**
     * Binds views and listeners, loads the order from the arguments and prefills the form. It runs
     * from onActivityCreated.
     */
    private void setupViews() {
        driver = AppPreferences.getDriver();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.sender_signature_title);
        toolbar.setNavigationIcon(R.drawable.ic_close_icon);
        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        Button btnSave = view.findViewById(R.id.btnSaveSender);
        Button btnClean = view.findViewById(R.id.tvCleanSender);
        progressBar = view.findViewById(R.id.pb_loading);
        signaturePad = view.findViewById(R.id.signature_pad);
        etName = view.findViewById(R.id.etNameSender);
        etPhone = view.findViewById(R.id.etPhoneSender);
        btnPhoto = view.findViewById(R.id.btnPhotoSender);
        iBtnPhoto = view.findViewById(R.id.iBtnPhoto);
        // The photo button's visibility flag is true when no photo URL has been restored yet.
        ViewUtils.setInvisible(iBtnPhoto, photoUrl == null || TextUtils.isEmpty(photoUrl));
        waybillText = view.findViewById(R.id.tvWaybill);
        waybillLayout = view.findViewById(R.id.waybillLayout);
        multiScanLayout = view.findViewById(R.id.multiScanLayout);
        multiScantitle = view.findViewById(R.id.multiScantitle);
        multiScanButton = view.findViewById(R.id.multiScanButton);
        ivScanBtnSuccess = view.findViewById(R.id.ivScanBtnSuccess);
        ForegroundImageView barcodeReaderButton = view.findViewById(R.id.tvBarcodeReader);
        TextView signatureRequired = view.findViewById(R.id.tv_signature_required);
        // The "required" labels follow the driver's settings. The same flags are enforced later in
        // submitSignature.
        ViewUtils.setGone(view.findViewById(R.id.tv_barcode_required),! driver.getBarcodeScanRequired());
        ViewUtils.setGone(signatureRequired, !driver.getSignatureRequired());
        btnClean.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        multiScanButton.setOnClickListener(this);
        btnPhoto.setOnClickListener(this);
        barcodeReaderButton.setOnClickListener(this);
        waybillText.setOnFocusChangeListener(this);

        //check caller arguments
        order = getArguments().getParcelable("order");
        if (order == null) {
            dismissDialog();
            return;
        }
        // The name prefers the order's sender name and falls back to the customer name. The phone
        // prefers the sender phone and falls back to the customer description.
        if (!TextUtils.isEmpty(order.getSenderFrom())) {
            etName.setText(order.getSenderFrom());
        } else if (!TextUtils.isEmpty(order.getCustomer().getName())) {
            etName.setText(order.getCustomer().getName());
        }
        if (!TextUtils.isEmpty(order.getSenderPhone())) {
            etPhone.setText(order.getSenderPhone());
        } else if (!TextUtils.isEmpty(order.getCustomer().getDescription())) {
            etPhone.setText(order.getCustomer().getDescription());
        }

        // Orders with more than one piece are scanned in ScanMultiItemOrderActivity and tracked by
        // isPickupScanned. For example, piece count 3 hides the waybill field and shows either the
        // scan button or the success icon. A single piece uses the waybill text field instead.
        if (order.getPiece_count() > 1) {
            waybillLayout.setVisibility(View.GONE);
            multiScanLayout.setVisibility(View.VISIBLE);
            if (order.isPickupScanned()) {
                ivScanBtnSuccess.setVisibility(View.VISIBLE);
                multiScanButton.setVisibility(View.GONE);
            } else {
                ivScanBtnSuccess.setVisibility(View.GONE);
                multiScanButton.setVisibility(View.VISIBLE);
            }
        } else {
            waybillLayout.setVisibility(View.VISIBLE);
            multiScanLayout.setVisibility(View.GONE);
        }

        multiScantitle.setText(String.format(getResources().getString(R.string.you_have_scan_pieces),String.valueOf(order.getPiece_count())));
        // onSigned() stores a transparent bitmap of what is drawn and onClear() drops it. submitSignature's
        // empty-signature check relies on this field.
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
        // The Handler posts to the current thread's queue, so the payment check runs after
        // setupViews and the current callback return.
        new Handler().post(this::checkPendingPayment);
    }

    /**
     * Must run before any use of userService or publicService, which is why onAttach calls it
     * first.
     */
    private void injectDependencies() {
        ((App) getContext().getApplicationContext()).getComponent().inject(this);
    }

    private void onNavigationClick(View v) {
        dismissDialog();
    }

    private void checkPendingPayment() {
        checkServicePayment();
    }

    /**
     * Stores the scanner's code id before saving, so the BarcodeItem carries it. It returns null
     * to satisfy the Unit return type expected by ScanLauncher.
     */
    private Unit onBarcodeRead(BarcodeReadEvent barcodeReadEvent) {
        barcodeType = barcodeReadEvent.getCodeId();
        saveBarcode(barcodeReadEvent.getBarcodeData());
        return null;
    }

    /**
     * which indexes R.array.entryvalues_choose_file. 0 opens the gallery or the multi-image
     * picker, 1 opens the camera after the camera permission, and any other index picks a PDF. It
     * returns true to the list callback in every case.
     */
    private boolean onPhotoSourceSelected(final int code, MaterialDialog dialog, View view, int which, CharSequence text) {
        if (which == 0) {
            if (AppPreferences.getSettings().getEnableMultipleImages()) {
                GligarPicker imagePicker = new GligarPicker();
                imagePicker.requestCode(code);
                imagePicker.withFragment(SenderSignatureDialog.this);
                imagePicker.limit(10);
                imagePicker.show();
            } else {
                Intent galleryIntent = new Intent();
                // From KITKAT on, the document picker is used with only openable, local items.
                // Older versions fall back to GET_CONTENT.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    galleryIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                    galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    galleryIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                } else {
                    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                }
                galleryIntent.setType("image/*");
                startActivityForResult(galleryIntent, code);
            }
        } else if (which == 1) {
            if(!PermissionUtils.hasCameraPermission(getActivity())){
                // After request 1005 is granted, onRequestPermissionsResult opens the camera with
                // keyImageUpload, not with this code.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1005);
            }else {
                openCamera(code);
            }
        }else{
            pickPdfFile();
        }
        return true;
    }

    /**
     * Resolves a picked URI to a file path. When FileUtils.getPath returns null, the content is
     * copied into a file and that file's path is emitted. URISyntaxException and IOException are
     * caught and passed to Timber.e without emitting anything, so showUploadError is not reached
     * for them.
     */
    private void resolveUploadPath(Uri imgUri, io.reactivex.SingleEmitter<String> emitter) throws Exception {
        try {
            String path = FileUtils.getPath(imgUri);
            if(path==null) {
                path = FileUtils.copyToCache(imgUri, getContext()).getAbsolutePath();
            }
            emitter.onSuccess(path);
        } catch (URISyntaxException | IOException e) {
            Timber.e(e, "Unable to upload file from the given uri");
        }
    }

    /**
     * Adapts the success consumer in prepareUpload, so a picked PDF takes the same
     * compress-and-upload route under code 2522.
     */
    private void compressUploadPath(int code, String path) throws Exception {
        compressAndUpload(path, code);
    }

    private void showUploadError(Throwable throwable) throws Exception {
        Toast.makeText(getActivity(), getResources().getString(R.string.toast_filepath_problem), Toast.LENGTH_LONG).show();
    }

    /**
     * The result comes back to onActivityResult under 2522, goes through prepareUpload, and is
     * treated like a photo in handleUploadResults.
     */
    private void pickPdfFile() {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.setType("application/pdf");
        startActivityForResult(pickIntent,ProofPaymentDialog.FILE_UPLOAD_DELIVERY_PICK_FILE_PDF_CODE);
    }
    /**
     * Package-private so OrderSaveCallback can finish the offline chain. It attaches the barcode
     * to the in-memory order, shows it in the waybill field, and resumes submitSignature when a
     * submit was waiting on this save.
     */
    final void onBarcodeSaved(BarcodeItem barcodeItem) {
        order.addBarcode(barcodeItem);
        waybillText.setText(barcodeItem.getBarcode());
        savedBarcode = true;
        if (checkToSave) {
            submitSignature();
        }
    }

    /**
     * Empty input is ignored, which covers focus leaving a blank waybill field. Online,
     * BarcodeUpdateTask sends the barcode. In offline mode or without a network, the barcode is
     * only attached to the in-memory order, with no local BarcodeItem save.
     */
    private void saveBarcode(String barcode) {
        if (TextUtils.isEmpty(barcode)) {
            return;
        }
        final BarcodeItem barcodeItem = new BarcodeItem();
        barcodeItem.setOrderId(order.getId());
        barcodeItem.setBarcode(barcode);
        barcodeItem.setType(barcodeType);

        ViewUtils.setGone(progressBar, true);
        if (PermissionUtils.isNetworkAvailable() && !AppPreferences.isOfflineMode()) {
            new BarcodeUpdateTask(getActivity(), userService, barcodeItem) {
                @Override
                protected void onSuccess(Boolean result) throws Exception {
                    super.onSuccess(result);
                    onBarcodeSaved(barcodeItem);
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    boolean failed = false;
                    savedBarcode = false;

                    // A RequestException shows the server message and then the generic toast,
                    // because failed stays false. An IOException falls back to saveBarcodeOffline
                    // without a toast. Any other exception shows only the toast.
                    if (e instanceof RequestException) {
                        RequestException requestException = ((RequestException) e);
                        showErrorDialog(requestException.getMessage());
                    } else if (e instanceof IOException) {
                        failed = true;
                        saveBarcodeOffline(barcodeItem);
                    }
                    if (!failed) {
                        ToastUtils.showMessage(getActivity(), R.string.error);
                    }
                }
            }.start();
        } else {
            onBarcodeSaved(barcodeItem);
        }
    }

    /**
     * Marks the item unsynced and sets savedBarcode before the write completes.
     * BarcodeSaveCallback then saves the order and calls onBarcodeSaved.
     */
    private void saveBarcodeOffline(BarcodeItem barcodeItem) {
        barcodeItem.setSynced(false);
        savedBarcode = true;
        ObservableUtils.applySchedulers(barcodeItem.save(barcodeItem))
                .subscribe(new BarcodeSaveCallback(this, barcodeItem));
    }

    /**
     * Persists the order without waiting on the result. Both outcomes only reach Timber, and
     * nothing in the UI changes.
     */
    private void saveOrder() {
        ObservableUtils.applySchedulers(AbstractOrderItem.save(order))
                .subscribe(new SingleObserver<OrderItem>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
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
     * Copies the form and the upload results into the order and into a new "sender_signature"
     * SignatureItem. Only the last photo fills photo and photoId. The full list goes into photoIds
     * with a leading separator: ids 5 and 9 give "|5|9", and an empty list gives "".
     */
    private void saveSignatureData() {
        ViewUtils.setGone(progressBar, true);
        order.setSenderFrom(etName.getText().toString());
        order.setSenderPhone(etPhone.getText().toString());
        order.setSenderPhotoId(photoId);
        order.setSenderSignatureId(signatureId);
        final SignatureItem signatureItem = new SignatureItem();
        signatureItem.setOrderId(order.getId());
        signatureItem.setName(order.getSenderFrom());
        signatureItem.setPhone(order.getSenderPhone());
        signatureItem.setPhoto(photoUrl);
        signatureItem.setPhotoId(photoId);
        signatureItem.setSignature(signatureUrl);
        signatureItem.setLocal(isLocal);
        signatureItem.setSignatureId(signatureId);
        signatureItem.setType("sender_signature");
        String photoIds = "";
        for (int i = 0; i < photoIdList.size(); i++) {
            photoIds = photoIds + "|" + String.valueOf(photoIdList.get(i));
        }
        signatureItem.setPhotoIds(photoIds);

        saveSignature(signatureItem);
    }

    /**
     * Saves the unsynced signature first and the order second, nested so that the order is saved
     * only after the signature succeeds. The callback gets the updated order only when both saves
     * succeed. The dialog is dismissed on every outcome, so errors surface only through Timber.e.
     */
    private void saveSignature(final SignatureItem signatureItem) {
        signatureItem.setSynced(false);
        ObservableUtils.applySchedulers(signatureItem.save(signatureItem))
                .subscribe(new SingleObserver<SignatureItem>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onSuccess(SignatureItem item) {
                        Timber.d("orderSignatureItemSaved id:%s", item.getId());
                        ObservableUtils.applySchedulers(AbstractOrderItem.save(order))
                                .subscribe(new SingleObserver<OrderItem>() {
                                    @Override
                                    public void onSubscribe(Disposable disposable) {
                                    }

                                    @Override
                                    public void onSuccess(OrderItem orderItem) {
                                        Timber.d("orderSaved id:%s", orderItem.getId());
                                        if (callback != null) {
                                            photoUrlList.clear();
                                            photoIdList.clear();
                                            callback.onOrderUpdated(orderItem, true);
                                        }
                                        dismissDialog();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Timber.e(e, "error orderSaved id:%s", order.getId());
                                        dismissDialog();
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e, "error orderSaved id:%s", signatureItem.getId());
                        dismissDialog();
                    }
                });
    }

    private void showErrorDialog(String message) {
        // requireNonNull throws when the fragment has no activity, so this must only be called
        // while attached.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(Objects.requireNonNull(getActivity()));
        builder.content(message);
        builder.positiveText(android.R.string.ok);
        builder.titleColor(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.text_color));
        builder.onPositive((d, action) -> d.dismiss());
        builder.build().show();
    }

    /**
     * Differs from showErrorDialog by the extra builder colour. applyChargeItems calls it while
     * the service charge is still unpaid.
     */
    private void showPaymentDialog(String message) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(Objects.requireNonNull(getActivity()));
        builder.content(message);
        builder.positiveText(android.R.string.ok);
        builder.titleColor(androidx.core.content.ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.text_color));
        builder.onPositive((d, action) -> d.dismiss());
        builder.positiveColor(Color.parseColor("#2e3359"));
        builder.build().show();
    }

    /**
     * The read comes back through onBarcodeRead, which saves the barcode.
     */
    private void startBarcodeScan() {
        ScanLauncher.startScan(getActivity(), this, this::onBarcodeRead);
    }

    /**
     * Package-private so the payment callbacks can call it. The proof file id is looked up under
     * ProofPaymentDialog.REQUEST_CODE and is null when no proof was uploaded. Any non-null charge
     * list returned replaces the order's charges through applyChargeItems.
     */
    final void submitPayment(PaymentType paymentType, List<ReceiveChargeItem> payments, String signature, String refId) {
        new ReceivePaymentTask(getActivity(), order.getId(), payments, paymentType, signature, transferRecordMaps.get(ProofPaymentDialog.REQUEST_CODE), refId) {
            @Override
            protected void onSuccess(List<ChargeItem> result) throws Exception {
                super.onSuccess(result);
                if(paymentType == PaymentType.POS){
                    // Dropping the stored POS transaction stops checkServicePayment from
                    // submitting it again.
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
                    int status = ((RequestException) e).getStatus();
                } else if (e instanceof IOException) {

                }
            }
        }.start();
    }

    /**
     * The chosen index goes to onPhotoSourceSelected together with the request code, which later
     * decides how the result is used.
     */
    private void showPhotoSourceDialog(final int code) {
        String title = getString(R.string.message_select_or_take);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(Objects.requireNonNull(getActivity()));
        builder.title(title);
        builder.items(R.array.entryvalues_choose_file);
        builder.widgetColor(Color.parseColor("#2e3359"));
        builder.choiceWidgetColor(ColorStateList.valueOf(Color.parseColor("#2e3359")));
        builder.positiveColor(Color.parseColor("#2e3359"));
        builder.itemsCallbackSingleChoice(-1, (dialog, view, which, text) -> onPhotoSourceSelected(code, dialog, view, which, text));
        builder.positiveText(R.string.choose);
        builder.build().show();
    }

    /**
     * Checks name, phone, the signature when the driver requires one, and the barcode, in that
     * order. A multi-piece order needs isPickupScanned and a single piece needs waybill text. A
     * typed waybill not saved yet is saved first, and the submit resumes once it is. It then either
     * saves straight away or uploads the signature first.
     */
    private void submitSignature() {
        //validate the input fields
        if (TextUtils.isEmpty(etName.getText())) {
            ToastUtils.showMessage(getActivity(), R.string.message_please_fill_all_fields);
            return;
        }
        if (TextUtils.isEmpty(etPhone.getText())) {
            ToastUtils.showMessage(getActivity(), R.string.message_please_fill_all_fields);
            return;
        }
        if (driver.getSignatureRequired() && signatureBitmap == null) {
            ToastUtils.showMessage(getActivity(), R.string.error_empty_signature);
            return;
        }
        savedBarcode = order.getPiece_count() > 1 || TextUtils.isEmpty(waybillText.getText()) || order.isValidBarcode(waybillText.getText().toString());
        if (order.getPiece_count() > 1) {
            if (driver.getBarcodeScanRequired() && !order.isPickupScanned()) {
                ToastUtils.showMessage(getActivity(), R.string.message_please_scan_barcode);
                return;
            }
        } else {
            if (driver.getBarcodeScanRequired() && TextUtils.isEmpty(waybillText.getText())) {
                ToastUtils.showMessage(getActivity(), R.string.message_please_scan_barcode);
                return;
            }
        }

        if (!savedBarcode) {
            checkToSave = true;
            saveBarcode(waybillText.getText().toString());
            return;
        }

        // Stops when the fragment has been detached, because the toasts, the file save and the
        // upload below need a context.
        if (getActivity() == null) return;
        // With no required signature and nothing drawn, the data is saved without an upload. A
        // signature that is drawn is always uploaded, even when it is optional.
        if (!driver.getSignatureRequired() && signatureBitmap == null) {
            saveSignatureData();
        } else {
            File file = FileUtils.saveBitmap(App.getAppContext(), signatureBitmap);
            if (file == null) {
                ToastUtils.showMessage(getActivity(), R.string.error);
                return;
            }

            ViewUtils.setGone(progressBar, true);
            ArrayList<File> files = new ArrayList<>();
            files.add(file);
            // Tag 2009 makes handleUploadResults fill the signature fields and call
            // saveSignatureData, which completes the submit.
            int tag = 2009;
            uploadFilesToServer(files, tag);
        }
    }

    /**
     * Package-private so ProofPaymentCallback can reuse it under its own request code. The
     * multi-image picker gets the same request code and the limit of 10 as the gallery path.
     */
    final void openCamera(int code) {
        if(AppPreferences.getSettings().getEnableMultipleImages()) {
            GligarPicker imagePicker = new GligarPicker();
            imagePicker.cameraDirect(true);
            imagePicker.requestCode(code);
            imagePicker.limit(10);
            imagePicker.withFragment(SenderSignatureDialog.this);
            imagePicker.show();
        }else{
            // The URI source differs by API level. In both cases m_imgUri is kept, so
            // onActivityResult can fall back to it when the result intent has no data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                m_imgUri = PermissionUtils.createImageUri(getActivity());
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, m_imgUri);
                startActivityForResult(takePictureIntent, code);
            } else {
                m_imgUri = PermissionUtils.createImageFileUri();
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, m_imgUri);
                startActivityForResult(takePictureIntent, code);
            }
        }
    }

    /**
     * Dispatches each entry in uploadResults by tag. 2006 and 2522 add to the photo lists and make
     * the entry the current photo. 2009 sets the signature and saves, once per entry. The proof
     * code hands the URL to proofPaymentDialog. Other tags are ignored, and a NullPointerException
     * inside a branch becomes a toast.
     */
    private void handleUploadResults(int code) {
        for (int i = 0; i < uploadResults.size(); i++) {
            FileUploadMultipleData data = uploadResults.get(i);
            if (code == 2006 || code == ProofPaymentDialog.FILE_UPLOAD_DELIVERY_PICK_FILE_PDF_CODE) {
                try {
                    hideImageButton(iBtnPhoto);
                    ViewUtils.setGone(progressBar, true);
                    photoUrlList.add(data.getUrl());
                    photoIdList.add(data.getId());
                    photoUrl = data.getUrl();
                    photoId = data.getId();
                } catch (NullPointerException e) {
                    ToastUtils.showMessage(getActivity(), "Oops! Something went wrong. Please try again later.");
                }
            } else if (code == 2009) {
                try {
                    ViewUtils.setGone(progressBar, true);
                    signatureUrl = data.getUrl();
                    signatureId = data.getId();
                    saveSignatureData();
                } catch (NullPointerException e) {
                    ToastUtils.showMessage(getActivity(), "Oops! Something went wrong. Please try again later.");
                }
            } else if (code == ProofPaymentDialog.REQUEST_CODE) {
                try {
                    ViewUtils.setGone(progressBar, true);
                    proofPaymentDialog.setProofImageUrl(data.getUrl());
                } catch (NullPointerException e) {
                    ToastUtils.showMessage(getActivity(), "Oops! Something went wrong. Please try again later.");
                }
            }
        }
    }

    /**
     * With replace, the returned list becomes the order's whole charge list. Without it, charges
     * are merged by type and the order is saved. For example, an order with SERVICE and COD
     * receiving [SERVICE] keeps COD when merging but loses it when replacing. The service charge's
     * paid state then decides between asking for payment and closing the payment dialogs.
     */
    private void applyChargeItems(OrderItem order, List<ChargeItem> charges, boolean replace) {
        if (charges == null) return;
        if (replace) {
            ChargeItemsListModel chargeItems = new ChargeItemsListModel();
            chargeItems.addAll(charges);
            order.setChargeItems(chargeItems);
        } else {
            for (ChargeItem charge : charges) {
                ChargeItem item = order.getChargeItem(charge.getChargeType());
                if (item != null) {
                    order.getChargeItems().remove(item);
                    order.getChargeItems().add(charge);
                } else {
                    order.getChargeItems().add(charge);
                }
            }
            saveOrder();
        }
        if (!order.isChargeItemPaid(ChargeType.SERVICE)) {
            showPaymentDialog(getString(R.string.pls_receive_payment));
        } else {
            if (proofPaymentDialog != null) {
                proofPaymentDialog.dismiss();
            }
            if (acceptPaymentDialog != null) {
                acceptPaymentDialog.dismiss();
            }
        }
    }

    /**
     * Camera output target used when the result intent carries neither data nor a "data" bitmap.
     */
    private Uri m_imgUri;

    /**
     * State is restored under the same keys onSaveInstanceState writes, before setupViews reads
     * the fields.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            order = savedInstanceState.getParcelable("order");
            transferRecordMaps = (HashMap<Integer, Long>) savedInstanceState.getSerializable("transferRecordMaps");
            photoUrl = savedInstanceState.getString("photoUrl");
            photoId = (Long) savedInstanceState.getSerializable("photoId");
            isLocal = savedInstanceState.getBoolean("isLocal");
            signatureUrl = savedInstanceState.getString("signatureUrl");
            signatureId = (Long) savedInstanceState.getSerializable("signatureId");
        }
        setupViews();
    }

    /**
     * The image codes, unless the camera or picker was cancelled, read
     * either the picker's "images" array, keeping only files that exist, or a single URI. That URI
     * comes from the intent data, then a saved "data" bitmap, then m_imgUri. Code 1 is a scanner
     * result, code 4 the multi-scan result, and 2522 a picked PDF.
     */
    @Override
    public void onActivityResult(int code, int resultCode, Intent intent) {
        if ((code == 2009 || code == 2006 || code == ProofPaymentDialog.REQUEST_CODE) && resultCode == Activity.RESULT_OK) {
            if (AppPreferences.getSettings().getEnableMultipleImages() && intent != null && intent.hasExtra("images")) {
                try {
                    ArrayList<File> compressedImages = new ArrayList<>();
                    String[] imagesPath = intent.getExtras().getStringArray("images");
                    for (int i = 0; i < imagesPath.length; i++) {
                        File file = new File(imagesPath[i]);
                        if (file.exists()) {
                            compressedImages.add(file);
                        }
                    }

                    uploadFiles(compressedImages, code);
                } catch (NullPointerException e) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.get_file_error));
                    Timber.e(e, "Unable to upload file from the given uri");
                }
            } else {
                Uri imgUri = null;
                if (intent != null && intent.getData() != null) {
                    imgUri = intent.getData();
                } else if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("data")) {
                    Bitmap bitmap = (Bitmap) intent.getExtras().get("data");
                    File file = FileUtils.saveBitmap(getActivity(), bitmap);
                    if (file != null) {
                        imgUri = Uri.fromFile(file);
                    }
                } else {
                    imgUri = m_imgUri;
                }

                if (imgUri != null) {
                    try {
                        compressAndUpload(FileUtils.getPath(imgUri), code);
                    } catch (URISyntaxException e) {
                        ToastUtils.showMessage(getActivity(), getString(R.string.get_file_error));
                        Timber.e(e, "Unable to upload file from the given uri");
                    }
                }
            }
        } else if (code == 1) {
            // A null ScanResult means nothing usable came back, and the user only sees a toast.
            ScanResult scanResult = BatchScannerActivity.parseScanResult(code, resultCode, intent);
            if (scanResult != null) {
                String barcode = scanResult.getContents();
                barcodeType = scanResult.getBarcodeType();
                saveBarcode(barcode);
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.no_data_scan_recieved), Toast.LENGTH_SHORT).show();
            }
        } else if (code == 4) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful multi-scan flags the order, and the success icon replaces the scan
                // button.
                order.setPickupScanned(true);
                ViewUtils.setGone(ivScanBtnSuccess, false);
                ViewUtils.setGone(multiScanButton, true);
            }
        } else if (code == ProofPaymentDialog.FILE_UPLOAD_DELIVERY_PICK_FILE_PDF_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                prepareUpload(intent.getData(), code);
            }
        }
    }

    /**
     * A null URI is ignored and any earlier preparation is disposed. resolveUploadPath runs inside
     * the Single.create chain, and its path feeds compressUploadPath while errors go to showUploadError.
     */
    private void prepareUpload(Uri data, int code) {
        if(data==null){
            return;
        }
        if(prepareUploadDisposable!=null&&!prepareUploadDisposable.isDisposed()){
            prepareUploadDisposable.dispose();
        }
        Toast.makeText(getContext(),"Preparing for upload...", Toast.LENGTH_SHORT).show();
        prepareUploadDisposable  = io.reactivex.Single.create((io.reactivex.SingleEmitter<String> emitter) -> resolveUploadPath(data, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(path -> compressUploadPath(code, path), this::showUploadError);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        injectDependencies();
        // A parent fragment implementing OrderUpdatedCallback takes priority over an activity that
        // implements it.
        if (getParentFragment() instanceof OrderUpdatedCallback) {
            callback = (OrderUpdatedCallback) getParentFragment();
        } else if (context instanceof OrderUpdatedCallback) {
            callback = (OrderUpdatedCallback) context;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCleanSender:
                // signatureBitmap is reset as well, so submitSignature treats the pad as empty.
                signaturePad.clear();
                signatureBitmap = null;
                break;
            case R.id.tvBarcodeReader:
                // The barcode reader and the photo button share permission request 1002.
                // keyImageUpload tells onRequestPermissionsResult which of them to resume.
                keyImageUpload=0;
                if(!PermissionUtils.hasStoragePermission(getActivity())){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1002);
                    }
                }else {
                    startBarcodeScan();
                }
               break;
            case R.id.btnPhotoSender:
                keyImageUpload=2006;
                if(!PermissionUtils.hasStoragePermission(getActivity())){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1002);
                    }
                }else {
                    showPhotoSourceDialog(2006);
                }
                break;
            case R.id.btnSaveSender:
                submitSignature();
                break;
            case R.id.tvCancel:
                dismissDialog();
                break;
            case R.id.multiScanButton:
                // Opens the multi-item scanner in pickup mode. Its RESULT_OK comes back under code
                // 4.
                Intent multiScanIntent = new Intent(getActivity(), ScanMultiItemOrderActivity.class);
                multiScanIntent.putExtra("order_id", order.getId());
                multiScanIntent.putExtra("is_pickup", true);
                startActivityForResult(multiScanIntent, 4);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(AppCompatDialogFragment.STYLE_NO_TITLE, R.style.DialogThemeLight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.sender_signature_view, container, false);
        return view;
    }

    /**
     * Nulling the callback keeps late save results from notifying a host that is gone. The pending
     * path preparation is disposed as well.
     */
    @Override
    public void onDetach() {
        callback = null;
        if(prepareUploadDisposable!=null && !prepareUploadDisposable.isDisposed()){
            prepareUploadDisposable.dispose();
        }
        super.onDetach();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Leaving the waybill field saves whatever was typed. Blank text is dropped by
        // saveBarcode.
        if (!hasFocus) {
            saveBarcode(waybillText.getText().toString());
        }
    }

    @Override
    public void dismissAcceptPayment() {
        acceptPaymentDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Upload results from before the pause are not walked again by a later
        // handleUploadResults.
        if (uploadResults != null && !uploadResults.isEmpty()) {
            uploadResults.clear();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 1002 needs all three permissions. A non-zero keyImageUpload reopens the photo
        // source dialog, always with 2006, and zero starts the barcode scan. Request 1005 needs
        // only the camera permission and opens the camera with keyImageUpload.
        if (requestCode == 1002) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                if (keyImageUpload != 0) {
                    showPhotoSourceDialog(2006);
                }else{
                    startBarcodeScan();
                }
            }
        }
        if(requestCode==1005){
            if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
                if(keyImageUpload!=0){
                    openCamera(keyImageUpload);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("order", order);
        outState.putSerializable("photoUrl", photoUrl);
        outState.putSerializable("photoId", photoId);
        outState.putSerializable("signatureUrl", signatureUrl);
        outState.putSerializable("isLocal", isLocal);
        outState.putSerializable("signatureId", signatureId);
        outState.putSerializable("transferRecordMaps", transferRecordMaps);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        // Stretches the dialog window to fill the screen in both directions once it exists.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }

    /**
     * Online, it uploads through FileUploadTask. On success, results replace uploadResults, each id
     * is written under the same tag, and the tag is dispatched. Offline, or on a timeout or other
     * I/O failure, every file is stored locally through addLocalFile instead.
     */
    private void uploadFilesToServer(ArrayList<File> files, Integer tag) {
        if (PermissionUtils.isNetworkAvailable() && !AppPreferences.isOfflineMode()) {
            new FileUploadTask(getActivity(), publicService, files, Boolean.TRUE) {

                @Override
                protected void onSuccess(ArrayList<FileUploadMultipleData> result) {
                    super.onSuccess(result);
                    uploadResults.clear();
                    uploadResults.addAll(result);

                    for (FileUploadMultipleData data : result) {
                        transferRecordMaps.put(tag, data.getId());
                    }
                    isLocal = false;
                    handleUploadResults(tag);
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                    if (e instanceof RequestException) {
                        // A 401 hands control to the host activity's unauthorized handling, with
                        // BaseActivity2 checked before BaseActivity. Other server errors show
                        // their message, and nothing is stored locally.
                        if (((RequestException) e).getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            if(getActivity() instanceof BaseActivity2){
                                BaseActivity2 baseActivity = (BaseActivity2)getActivity();
                                baseActivity.logout(baseActivity);
                            }else if(getActivity() instanceof BaseActivity){
                                ((BaseActivity)getActivity()).logout((BaseActivity)getActivity());
                            }
                        }else{
                            ToastUtils.showMessage(getActivity(), ((RequestException) e).getMessage());
                        }

                    } else if (e instanceof SocketTimeoutException) {
                        for (File file : files) {
                            addLocalFile(file, tag);
                        }
                    } else if (e instanceof IOException) {
                        for (File file : files) {
                            addLocalFile(file, tag);
                        }
                    } else {
                        ToastUtils.showMessage(getActivity(), R.string.error);
                    }
                }
            }.start();
        } else {
            for (File file : files) {
                addLocalFile(file, tag);
            }
        }
    }
}
