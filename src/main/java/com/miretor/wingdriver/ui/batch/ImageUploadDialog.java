/*
 * Full-screen dialog that lets the user pick or capture one image, or pick a PDF, uploads it
 * through FileUploadTask, and shows the uploaded image as a preview. On Save or Cancel it posts
 * the resulting id on the EventBus and closes. The Upload button opens a source list, and the
 * chosen option starts the Gligar picker, a system pick or camera intent, or a PDF chooser. Their
 * results are read in onActivityResult, which turns them into File objects for uploadFiles. The
 * enable-multiple-images setting must read the same when a pick starts and when its result
 * arrives, because it decides whether paths come as a string array extra or as a URI. photoId is
 * set by a successful upload and is kept across recreation through the saved state bundle.
 */
package com.miretor.wingdriver.ui.batch;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.FileUploadMultipleData;
import com.miretor.wingdriver.data.client.PublicService;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.FileUploadTask;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.FileUtils;
import com.miretor.wingdriver.utility.ImageUtils;
import com.miretor.wingdriver.utility.PermissionUtils;
import com.miretor.wingdriver.utility.ProofPaymentDialog;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.utility.ViewUtils;
import com.opensooq.supernova.gligar.GligarPicker;
import com.thabit.driver.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

public class ImageUploadDialog extends DialogFragment implements View.OnClickListener {

    private View view;
    private Button btnUpload, btnSave;
    private ImageView img;
    private ProgressBar progressBar;
    /**
     * Output URI handed to the non-Gligar camera intent; onActivityResult falls back to it when
     * the result intent carries neither a data URI nor a thumbnail bitmap.
     */
    private Uri m_imgUri;
    /**
     * Server id of the last successful upload, taken from the first response entry; null until
     * then, and submitPhoto posts 1 in its place.
     */
    private Long photoId;
    private Bitmap imageBitmap;
    private List<FileUploadMultipleData> uploadResults = new ArrayList<>();
    private HashMap<Integer, Long> transferRecordMaps = new HashMap<>();
    /**
     * Filled by injectDependencies from onCreateDialog; uploadFiles needs it set before it runs.
     */
    @Inject
    PublicService publicService;

    /**
     * A null path only shows a toast. The picture is capped at 1000 by 1000 and
     * uploaded as a one-file list.
     */
    private void uploadImagePath(String path, int imageCode) {
        if (path == null) {
            ToastUtils.showMessage(getActivity(), getResources().getString(R.string.toast_filepath_problem));
            return;
        }
        // Whatever file resize returns is the one uploaded and later decoded for the preview in
        // onSuccess.
        File file = ImageUtils.resize(new File(path), 1000, 1000);
        ArrayList<File> files = new ArrayList<>();
        files.add(file);
        uploadFiles(files, imageCode);
    }

    private void uploadImages(ArrayList<File> files, int imageCode) {
        // Called from the Gligar branch of onActivityResult, where the list is never null but can
        // be empty when no returned path exists on disk; an empty list still reaches uploadFiles.
        if (files == null) {
            ToastUtils.showMessage(getActivity(), getResources().getString(R.string.toast_filepath_problem));
            return;
        }
        uploadFiles(files, imageCode);
    }

    private void clearTransferRecords() {
        // Runs from onResume, which comes after onActivityCreated, so the map restored there is
        // emptied each time the dialog resumes.
        transferRecordMaps.clear();
    }


    /**
     * Needs view, which onCreateDialog inflates, so it must run after that; onActivityCreated
     * calls it. Save and Cancel both lead to submitPhoto, and Upload leads to the source list.
     */
    private void initViews() {
        btnSave = view.findViewById(R.id.btnSave);
        btnUpload = view.findViewById(R.id.btnUpload);
        img = view.findViewById(R.id.img);
        Button tvCancel = view.findViewById(R.id.tvCancel);
        progressBar = view.findViewById(R.id.pb_loading);

        btnSave.setOnClickListener(this);
        btnUpload.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

    }

    private void injectDependencies() {
        // getContext must be non-null here; onCreateDialog calls this while the fragment is
        // attached.
        App application = (App) getContext()
                .getApplicationContext();
        application.getComponent().inject(this);
    }

    // Handles the option picked in the source dialog: 0 gallery, 1 camera, 2 PDF file.
    private boolean onPickerOptionSelected(
            final int imageCode, MaterialDialog dialog, View itemView, int position, CharSequence text) {
        // The return value goes back to MaterialDialog's single-choice callback: gallery and
        // camera return true, while the PDF option and any other position return false.
        switch (position) {
            case 0:
                // The config flag chooses between the Gligar picker, built with 2006, and a
                // system intent. onActivityResult must test the same flag to read the matching
                // result format.
                if (AppPreferences.getSettings().getEnableMultipleImages()) {
                    GligarPicker picker = new GligarPicker();
                    picker.requestCode(2006);
                    picker.withFragment(ImageUploadDialog.this);
                    // Only one image is asked for, though onActivityResult still loops over
                    // whatever path array comes back.
                    picker.limit(1);
                    picker.show();
                } else {
                    Intent pickIntent = new Intent();
                    // From KitKat on, ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE and the
                    // local-only extra is used; older versions fall back to ACTION_GET_CONTENT.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        pickIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    } else {
                        pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                    }

                    // Show only images, no videos or anything else
                    pickIntent.setType("image/*");
                    // The result comes back with imageCode as its request code; from the upload
                    // button that is 2006, which onActivityResult accepts.
                    startActivityForResult(pickIntent, imageCode);
                }
                break;
            case 1:
                //Open camera and take photo
                if (!PermissionUtils.hasCameraPermission(
                        getActivity())) {
                    // Without camera permission only the request with code 1005 is made. The
                    // camera then opens from onRequestPermissionsResult once it is granted.
                    requestPermissions(
                            new String[]{Manifest.permission.CAMERA},
                            1005);
                } else {
                    launchCamera(imageCode);
                }
                break;
            case 2:
                //Pick pdf file
                openPdfPicker();
                return false;
            default:
                return false;
        }
        return true;
    }

    private void openPdfPicker() {
        Intent chooseFile;
        Intent intent;
        chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
        chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
        chooseFile.setType("application/pdf");
        intent = Intent.createChooser(chooseFile, "Select pdf file");
        // The PDF request code comes from ProofPaymentDialog, and onActivityResult checks for it
        // so this result skips the Gligar path array.
        startActivityForResult(intent, ProofPaymentDialog.FILE_UPLOAD_DELIVERY_PICK_FILE_PDF_CODE);
    }

    /**
     * Shows the progress bar, posts photoId as a Long on the EventBus and dismisses; when no
     * upload has succeeded the posted value is 1. A NullPointerException inside the try is caught
     * without action and the dialog still closes.
     */
    private void submitPhoto() {
        try {
            ViewUtils.setVisible(progressBar,true);
                if(photoId==null)
                {
                    photoId =1L;
                }
                org.greenrobot.eventbus.EventBus.getDefault().post(photoId);

        } catch (NullPointerException nE) {
        }
        dismiss();
    }


    /**
     * imageCode is carried through the list callback to onPickerOptionSelected, where it becomes
     * the request code of the gallery intent or the camera launch.
     */
    private void showImageSourceDialog(int imageCode) {
        final String message = getString(R.string.message_select_or_take);
        FragmentActivity activity = getActivity();
        // Throws a NullPointerException if the fragment is no longer attached, before any dialog
        // is built.
        Objects.requireNonNull(activity);
        new MaterialDialog
                .Builder(
                activity)
                .title(message)
                .items(R.array.entryvalues_choose_file)
                .widgetColor(Color.parseColor("#2e3359"))
                .choiceWidgetColor(ColorStateList.valueOf(Color.parseColor("#2e3359")))
                .positiveColor(Color.parseColor("#2e3359"))
                .itemsCallbackSingleChoice(-1, (dialog, itemView, position, text) -> onPickerOptionSelected(imageCode, dialog, itemView, position, text))
                .positiveText(R.string.choose)
                .build().show();
    }

    /**
     * Both branches ask for a single photo and return it with imageCode as the request code; which
     * result format arrives depends on the same setting that onActivityResult checks.
     */
    private void launchCamera(final int imageCode) {
        if (AppPreferences.getSettings().getEnableMultipleImages()) {
            GligarPicker picker = new GligarPicker();
            picker.cameraDirect(true);
            picker.requestCode(imageCode);
            picker.limit(1);
            picker.withFragment(ImageUploadDialog.this);
            picker.show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                m_imgUri = PermissionUtils.createImageUri(getActivity());
            } else {
                m_imgUri = PermissionUtils.createImageFileUri();
            }
            // The URI is stored in m_imgUri before the camera starts, so onActivityResult can read
            // the photo from it when the result intent carries no data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, m_imgUri);
            startActivityForResult(intent, imageCode);
        }
    }


    /**
     * On success the first local file is decoded for the preview and photoId is taken from the
     * first response entry; the dialog stays open until Save or Cancel. imageCode is not read
     * inside the task.
     */
    private void uploadFiles(ArrayList<File> files, final Integer imageCode) {
        new FileUploadTask(getActivity(), publicService, files, true) {
            @Override
            protected void onSuccess(ArrayList<FileUploadMultipleData> response) throws RuntimeException {
                super.onSuccess(response);
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(files.get(0).getAbsolutePath());
                    img.setImageBitmap(bitmap);
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    ToastUtils.showMessage(ImageUploadDialog.this.getActivity(), R.string.error);
                }
                // photoId is set after the preview step, so a failed decode that only shows a
                // toast still records the id.
                photoId = response.get(0).getId();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // Errors are checked in order. A 401 from the server logs out through the host
                // activity, other request errors show the server's message, I/O failures show the
                // no-connection text, and anything else shows a generic error.
                if (e instanceof RequestException) {
                    RequestException requestException = (RequestException) e;
                    // A 401 whose host is not a BaseActivity2 shows nothing.
                    if (requestException.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        if (ImageUploadDialog.this.getActivity() instanceof BaseActivity2) {
                            BaseActivity2 baseActivity2 = (BaseActivity2) ImageUploadDialog.this.getActivity();
                            baseActivity2.logout(baseActivity2);
                        }
                    } else {
                        ToastUtils.showMessage(ImageUploadDialog.this.getActivity(), requestException.getMessage());
                    }
                } else if (e instanceof SocketTimeoutException || e instanceof IOException) {
                    ToastUtils.showMessage(ImageUploadDialog.this.getActivity(), R.string.no_internet_con);
                } else {
                    ToastUtils.showMessage(ImageUploadDialog.this.getActivity(), R.string.error);
                }
            }
        }.start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores what onSaveInstanceState stored; photoId is read only when its key was saved,
        // so an unset id stays null rather than becoming 0.
        if (savedInstanceState != null) {
            transferRecordMaps = (HashMap) savedInstanceState.getSerializable("transferRecordMaps");
            if (savedInstanceState.containsKey("photoId")) {
                photoId = savedInstanceState.getLong("photoId");
            }
        }
        // initViews runs here rather than in onCreateDialog, and the view it searches was already
        // inflated there.
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1005 is the camera request of onPickerOptionSelected, made for the upload button's 2006.
        if (requestCode == 1005 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The camera opens only when the first grant result is positive; a denial does nothing
            // further.
            launchCamera(2006);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery, camera and PDF results share this path. A cancelled pick uploads nothing.
        if (resultCode == Activity.RESULT_OK && (requestCode == 2009 || requestCode == 2006 || requestCode == ProofPaymentDialog.FILE_UPLOAD_DELIVERY_PICK_FILE_PDF_CODE)) {
            // The PDF comes from the system chooser, as a URI, whichever the setting.
            if (AppPreferences.getSettings().getEnableMultipleImages() && requestCode != ProofPaymentDialog.FILE_UPLOAD_DELIVERY_PICK_FILE_PDF_CODE) {
                try {
                    ArrayList<File> files = new ArrayList<>();
                    // Gligar returns file paths in the images string array extra; paths whose file
                    // does not exist are dropped, so the list can end up empty.
                    String[] picker_paths = data.getExtras().getStringArray("images");
                    for (int index = 0; index < picker_paths.length; index++) {
                        File file = new File(picker_paths[index]);
                        if (file.exists()) {
                            files.add(file);
                        }
                    }
                    uploadImages(files, requestCode);
                } catch (NullPointerException nE) {
                    ToastUtils.showMessage(getActivity(), getString(R.string.get_file_error));
                    timber.log.Timber.e(nE, "Unable to upload file from the given uri");
                }
            } else {
                Uri uri = null;

                // Three sources are tried in order: a data URI from a gallery or PDF pick, then a
                // thumbnail bitmap in the data extra saved to a temp file, and last the camera
                // output URI stored by launchCamera.
                if (data != null && data.getData() != null) {
                    uri = data.getData();
                } else if (data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
                    Bitmap bp = (Bitmap) data.getExtras().get("data");
                    File tmpFile = FileUtils.saveBitmap(getActivity(), bp);
                    // If the bitmap cannot be saved, uri stays null and nothing is uploaded, with
                    // no message.
                    if (tmpFile != null) {
                        uri = Uri.fromFile(tmpFile);
                    }
                } else {
                    uri = m_imgUri;
                }

                if (uri != null) {
                    try {
                        // The path goes through uploadImagePath, so a picked PDF is also handed to
                        // the resize step before upload.
                        String path = FileUtils.getPath(uri);
                        uploadImagePath(path, requestCode);
                    } catch (URISyntaxException uE) {
                        ToastUtils.showMessage(getActivity(), getString(R.string.get_file_error));
                        timber.log.Timber.e(uE, "Unable to upload file from the given uri");
                    }
                }
            }
        }
    }

    @TargetApi(16)
    @Override
    public void onClick(View view) {
        // Save and Cancel run the same submitPhoto, so cancelling also posts the current id;
        // Upload opens the source list with 2006 as the request code.
        switch (view.getId()) {
            case R.id.btnSave:
               submitPhoto();
                break;
            case R.id.btnUpload:
                showImageSourceDialog(2006);
                break;
            case R.id.tvCancel:
                submitPhoto();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built as a plain Dialog around the inflated layout, which is kept in view for initViews.
        Dialog dialog = new Dialog(getActivity());
        view = getActivity().getLayoutInflater().inflate(R.layout.batch_uploadimage_view, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // The window size is set after setContentView so the dialog fills the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Injection happens here, before onActivityCreated and any upload, so publicService is
        // ready when uploadFiles needs it.
        injectDependencies();
        return dialog;
    }


    @Override
    public void onPause() {
        super.onPause();
        if (uploadResults != null && !uploadResults.isEmpty()) {
            uploadResults.clear();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        clearTransferRecords();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null id is written, matching the containsKey check on restore.
        if (photoId != null) {
            outState.putLong("photoId", photoId);
        }

        // HashMap is Serializable, so the map goes into the bundle as is.
        outState.putSerializable("transferRecordMaps", transferRecordMaps);
    }

}
