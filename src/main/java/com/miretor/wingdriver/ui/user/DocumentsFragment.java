/*
 * Lets a driver view and replace four document images: ID front, ID back, licence and photo. When
 * the view is created, the driver record is loaded and its image URLs are shown. Tapping a
 * document stores its request code (2002, 2003, 2005 or 2006), checks permissions and offers
 * gallery or camera. A picked URI is resolved to a file path, resized and uploaded. Each upload id
 * is recorded against its request code in transferRecordMaps, so that updateImagesFromUploads can
 * put the returned URL on the right image and driver field, which Save then sends. driver and
 * transferRecordMaps are also written to the saved Bundle.
 */
package com.miretor.wingdriver.ui.user;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.data.Driver;
import com.miretor.wingdriver.data.FileUploadMultipleData;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.BaseFragment;
import com.miretor.wingdriver.ui.DriverRequestTask;
import com.miretor.wingdriver.ui.FileUploadTask;
import com.miretor.wingdriver.utility.FileUtils;
import com.miretor.wingdriver.utility.FontUtils;
import com.miretor.wingdriver.utility.ImageUtils;
import com.miretor.wingdriver.utility.PermissionUtils;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.utility.ViewUtils;
import com.miretor.wingdriver.utility.imagepicker.ImagePicker;
import com.miretor.wingdriver.utility.imagepicker.ImagePickerCallback;
import com.miretor.wingdriver.utility.state.SaveState;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.thabit.driver.R;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import timber.log.Timber;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class DocumentsFragment extends BaseFragment implements View.OnClickListener {

    private View content;
    private ProgressBar progressBar;
    private ImageView yourPhotoImage, driveLicenseImage, emiratesIdFrontImage, emiratesIdBackImage;
    /**
     * Besides the annotation, this field is also saved and restored by hand in onSaveInstanceState
     * and onActivityCreated.
     */
    @SaveState
    private Driver driver;
    private Button btnSave;
    /**
     * Created by initImagePicker. Its own saved state is written and restored alongside the
     * fragment's.
     */
    ImagePicker imagePicker;
    /**
     * Every upload result received since the last onPause. updateImagesFromUploads rescans the
     * whole list on each call, so earlier uploads are applied again along with the new one.
     */
    private List<FileUploadMultipleData> uploadResults = new ArrayList<>();
    /**
     * Request code of the document tapped last, kept so that a permission result can resume the
     * flow for it. The value 0 means nothing has been tapped and stops that resume.
     */
    private int keyImageUpload = 0;
    /**
     * Pending path resolution for the latest picked image. It is replaced on each new pick and
     * disposed in onDestroy.
     */
    private Disposable prepareUploadDisposable;
    // request code of a document -> id of its uploaded file
    private HashMap<Integer, Long> transferRecordMaps = new HashMap<>();

    /**
     * The throwable is ignored; the same toast as for a null path in processImagePath is shown.
     */
    private void showFilePathError(Throwable throwable) throws Exception {
        Toast.makeText(getActivity(), getResources().getString(R.string.toast_filepath_problem), Toast.LENGTH_LONG).show();
    }

    /**
     * Requires driver to be set. loadImage skips empty URLs, so a document with no stored image
     * leaves its view as it was.
     */
    private void loadDriverImages() {
        loadImage(emiratesIdFrontImage, driver.getEmiratesIdFront());
        loadImage(emiratesIdBackImage, driver.getEmiratesIdBack());
        loadImage(driveLicenseImage, driver.getLicenseImage());
        loadImage(yourPhotoImage, driver.getPhoto());
    }

    /**
     * Position 0 of the source list opens the document picker, and every other position uses the
     * camera. If the camera permission is missing it is requested with code 1005, and
     * onRequestPermissionsResult then opens the camera for keyImageUpload. Returns true for every
     * position.
     */
    private boolean onImageSourceSelected(int requestCode, MaterialDialog dialog, View itemView, int position, CharSequence text) {
        switch (position) {
            case 0:
                startImagePicker(requestCode);
                break;
            default:
                if (!PermissionUtils.hasCameraPermission(getActivity())) {
                    requestPermissions(new String[]{"android.permission.CAMERA"}, 1005);
                } else {
                    openCamera(requestCode);
                }
                break;
        }
        return true;
    }

    /**
     * The lambda captures requestCode, so the selection callback knows which of the four documents
     * is being replaced. requireNonNull throws if the fragment has no activity.
     */
    private void showImageSourceDialog(final int requestCode) {
        String title = getString(R.string.message_select_or_take);
        FragmentActivity activity = getActivity();
        Objects.requireNonNull(activity);

        int color = Color.parseColor("#2e3359");
        MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
        builder.title(title);
        builder.widgetColor(color);
        builder.choiceWidgetColor(ColorStateList.valueOf(color));
        builder.positiveColor(color);
        builder.items(R.array.entryvalues_choose_image);
        builder.alwaysCallSingleChoiceCallback();
        builder.itemsCallbackSingleChoice(-1, (dialog, itemView, position, text) -> DocumentsFragment.this.onImageSourceSelected(requestCode, dialog, itemView, position, text));
        builder.positiveText(R.string.choose);
        builder.positiveColor(color);
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Does nothing until initImagePicker has run.
     */
    private void openCamera(int code) {
        if (imagePicker != null) {
            imagePicker.openCamera(code);
        }
    }

    /**
     * Matches each upload id against the id recorded for each request code, checking 2003, 2002,
     * 2005 and 2006 in that order; the first match wins. Example: with transferRecordMaps
     * {2002→17} and an upload with id 17 and URL u, the front image loads u and
     * driver.setEmiratesIdFront(u) and setEmiratesIdFrontId(17) are called, so Save sends the new
     * id. Uploads that match no entry are skipped, and the progress bar is hidden even when
     * nothing matched.
     */
    private void updateImagesFromUploads() {
        for (int i = 0; i < uploadResults.size(); i++) {
            FileUploadMultipleData data = uploadResults.get(i);
            if (transferRecordMaps.get(2003) != null && transferRecordMaps.get(2003).equals(data.getId())) {
                loadImage(emiratesIdBackImage, data.getUrl());
                driver.setEmiratesIdBack(data.getUrl());
                driver.setEmiratesIdBackId(data.getId());
            } else if (transferRecordMaps.get(2002) != null && transferRecordMaps.get(2002).equals(data.getId())) {
                loadImage(emiratesIdFrontImage, data.getUrl());
                driver.setEmiratesIdFront(data.getUrl());
                driver.setEmiratesIdFrontId(data.getId());
            } else if (transferRecordMaps.get(2005) != null && transferRecordMaps.get(2005).equals(data.getId())) {
                loadImage(driveLicenseImage, data.getUrl());
                driver.setLicenseImage(data.getUrl());
                driver.setLicenseImageId(data.getId());
            } else if (transferRecordMaps.get(2006) != null && transferRecordMaps.get(2006).equals(data.getId())) {
                loadImage(yourPhotoImage, data.getUrl());
                driver.setPhoto(data.getUrl());
                driver.setImageId(data.getId());
            }
        }
        progressBar.setVisibility(View.GONE);
    }

    /**
     * A null URI, or a pick made while no driver is loaded, is ignored. Any earlier resolution
     * still running is disposed first, so only the most recent pick goes on to be uploaded.
     */
    private void uploadImage(Uri originalUri, final int key) {
        if (originalUri == null || driver == null) {
            return;
        }

        if (prepareUploadDisposable != null && !prepareUploadDisposable.isDisposed()) {
            prepareUploadDisposable.dispose();
        }

        // resolve the file path in the background, then upload on the main thread
        prepareUploadDisposable = Single.<String>create(emitter -> resolveFilePath(originalUri, emitter)).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(filePath -> onFilePathResolved(key, filePath), throwable -> showFilePathError(throwable));

    }

    private void uploadFile(File file, final Integer key) {
        // Shown here and hidden by updateImagesFromUploads after a successful upload, or by
        // onException after a failed one.
        progressBar.setVisibility(View.VISIBLE);
        new FileUploadTask(getActivity(), publicService, file, false, false) {
            @Override
            protected void onSuccess(ArrayList<FileUploadMultipleData> uploaded) {
                super.onSuccess(uploaded);
                uploadResults.addAll(uploaded);
                // Every returned upload is mapped to key in turn, so when several come back the
                // key ends up pointing at the last one's id.
                for (FileUploadMultipleData upload: uploaded) {
                    transferRecordMaps.put(key, upload.getId());
                }

                updateImagesFromUploads();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // A 401 is handed to the hosting BaseActivity2 (logout), and other request errors show
                // the server's message. I/O failures show the no-connection text, and anything
                // else shows the generic error.
                if (e instanceof RequestException) {
                    RequestException exception = (RequestException) e;
                    if (exception.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        if (DocumentsFragment.this.getActivity() instanceof BaseActivity2) {
                            BaseActivity2 activity = (BaseActivity2) DocumentsFragment.this.getActivity();
                            activity.logout(activity);
                        }
                    } else {
                        ToastUtils.showMessage(DocumentsFragment.this.getActivity(), exception.getMessage());
                    }
                } else if (e instanceof SocketTimeoutException || e instanceof IOException) {
                    ToastUtils.showMessage(DocumentsFragment.this.getActivity(), R.string.no_internet_con);
                } else {
                    ToastUtils.showMessage(DocumentsFragment.this.getActivity(), R.string.error);
                }
                progressBar.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * A null path stops here with a toast, and nothing is uploaded. Otherwise the file returned by
     * ImageUtils.resize, given 1000 by 1000, is uploaded, not the original file.
     */
    private void processImagePath(String imagePath, int requestCode) {
        if (imagePath == null) {
            ToastUtils.showMessage(getActivity(), getResources().getString(R.string.toast_filepath_problem));
            return;
        }
        File imageEncodedFile = new File(imagePath);
        File imageFile = ImageUtils.resize(imageEncodedFile, 1000, 1000);
        uploadFile(imageFile, requestCode);
    }

    /**
     * Sends the current driver, including any image URLs set by updateImagesFromUploads. Success
     * is reported only when the response holds a driver with a non-null id. Request errors show
     * the server message; other exceptions add no toast here.
     */
    private void saveDriver() {
        new DriverRequestTask(getActivity(), publicService, driver) {
            @Override
            protected void onSuccess(Driver savedDriver) {
                super.onSuccess(savedDriver);
                if (savedDriver != null && savedDriver.getId() != null) {
                    ToastUtils.showMessage(DocumentsFragment.this.getActivity(), R.string.success);
                } else {
                    ToastUtils.showMessage(DocumentsFragment.this.getActivity(), R.string.error);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (e instanceof RequestException) {
                    RequestException exception = (RequestException) e;
                    ToastUtils.showMessage(DocumentsFragment.this.getActivity(), exception.getMessage());
                }
            }
        }.start();
    }

    private void clearTransferRecords() {
        transferRecordMaps.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.documents_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds the views and routes the four document buttons and Save to onClick. It then starts
        // loading the driver, and content is shown only when that load ends, whether it succeeds
        // or fails.
        super.onViewCreated(view, savedInstanceState);
        content = view.findViewById(R.id.content);
        progressBar = view.findViewById(R.id.pb_loading);

        ImageView emiratesIdFrontButton = view.findViewById(R.id.emiratesIdFrontButton);
        ImageView emiratesIdBackButton = view.findViewById(R.id.emiratesIdBackButton);
        ImageView driveLicenseButton = view.findViewById(R.id.driveLicenseButton);
        ImageView yourPhotoButton = view.findViewById(R.id.yourPhotoButton);

        TextView emiratIDFront = view.findViewById(R.id.emiratIdFront);
        TextView emiratIDBack = view.findViewById(R.id.emiratIdBack);
        TextView driveLicense = view.findViewById(R.id.driveLicense);
        TextView yourPhoto = view.findViewById(R.id.yourPhoto);
        emiratesIdFrontImage = view.findViewById(R.id.emiratesIdFrontImage);
        emiratesIdBackImage = view.findViewById(R.id.emiratesIdBackImage);
        driveLicenseImage = view.findViewById(R.id.driveLicenseImage);
        yourPhotoImage = view.findViewById(R.id.yourPhotoImage);
        FontUtils.applyFont("fonts/Blogger_Sans.otf", emiratIDFront, emiratIDBack, driveLicense, yourPhoto);

        btnSave = view.findViewById(R.id.btnSave);

        btnSave.setOnClickListener(this);
        yourPhotoButton.setOnClickListener(this);
        emiratesIdBackButton.setOnClickListener(this);
        driveLicenseButton.setOnClickListener(this);
        emiratesIdFrontButton.setOnClickListener(this);

        ViewUtils.setGone(progressBar, false);
        DriverLoadTask task = new DriverLoadTask(getActivity(), apiClient) {
            @Override
            protected void onSuccess(Driver loadedDriver) throws Exception {
                super.onSuccess(loadedDriver);
                // A null result keeps whatever driver the fragment already had.
                if (loadedDriver != null) {
                    DocumentsFragment.this.driver = loadedDriver;
                    loadDriverImages();
                }
                ViewUtils.setGone(progressBar, true);
                ViewUtils.setGone(content, false);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (e instanceof RequestException) {
                    RequestException exception = (RequestException) e;
                    if (exception.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        if (DocumentsFragment.this.getActivity() instanceof BaseActivity2) {
                            BaseActivity2 activity = (BaseActivity2) DocumentsFragment.this.getActivity();
                            activity.logout(activity);
                        }
                    } else {
                        ToastUtils.showMessage(DocumentsFragment.this.getActivity(), exception.getMessage());
                    }
                } else {
                    ToastUtils.showMessage(DocumentsFragment.this.getActivity(), R.string.error);
                }

                ViewUtils.setGone(progressBar, true);
                ViewUtils.setGone(content, false);
            }
        };
        task.execute();
        // Must run before onActivityCreated, which uses imagePicker without a null check.
        initImagePicker();
    }

    private void startImagePicker(int key) {
        // key becomes the request code, so onActivityResult can tell which document the image
        // belongs to. From API 19 a local-only, openable document is requested; older versions use
        // GET_CONTENT.
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        } else {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        intent.setType("image/*");
        startActivityForResult(intent, key);
    }

    private void loadImage(final ImageView image, String url) {
        // A null or empty url leaves the view unchanged. If loading fails the view is hidden; if
        // it succeeds the view is shown with center-crop scaling, so an image hidden by an earlier
        // failure can come back.
        if (!TextUtils.isEmpty(url)) {
            Picasso.get().load(url).into(image, new Callback() {
                @Override
                public void onError(Exception e) {
                    image.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess() {
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private void initImagePicker() {
        imagePicker = new ImagePicker(getActivity(), new ImagePickerCallback() {
            @Override
            public void onPickStarted() {

            }

            @Override
            public void onPickFinished() {

            }

            @Override
            public void onPhotoUriCreated(Uri uri) {

            }

            @Override
            public void onImagePicked(Date timeStamp, Uri imageUri, int reqCode, int captureType) {
                DocumentsFragment.this.uploadImage(imageUri, captureType);
            }

            @Override
            public void onError(Exception exception) {
                ToastUtils.showMessage(getActivity(), getString(R.string.error_sth_went_wrong));
                Timber.d(exception);
            }

            @Override
            public void onStorageNotMounted() {
                ToastUtils.showMessage(getActivity(), getString(R.string.error_sd_card_not_mounted));
            }

            @Override
            public void onCanceled() {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so imagePicker already exists. The restored driver and
        // transferRecordMaps replace the fields, but onResume clears transferRecordMaps again
        // afterwards.
        super.onActivityCreated(savedInstanceState);
        imagePicker.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            driver = (Driver) savedInstanceState.getSerializable("driver");
            transferRecordMaps = (HashMap<Integer, Long>) savedInstanceState.getSerializable("transferRecordMaps");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result of 0 is PackageManager.PERMISSION_GRANTED. For code 1002 (storage), both
        // requested permissions must be granted before the source dialog is reopened. Code 1005
        // reopens the camera and 1003 the document picker. Each resumes only when a document has
        // been tapped, that is, when keyImageUpload is non-zero.
        if (requestCode == 1002) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (keyImageUpload != 0) {
                    showImageSourceDialog(keyImageUpload);
                }
            }
        }
        if (requestCode == 1005) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (keyImageUpload != 0) {
                    openCamera(keyImageUpload);
                }
            }
        }
        if (requestCode == 1003) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (keyImageUpload != 0) {
                    startImagePicker(keyImageUpload);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the four document request codes are handled. A result with a data URI uploads that
        // URI. A Bitmap under the "data" extra is first saved to a file and uploaded from its file
        // URI, with no upload if saving returns null. Any other result for these codes is passed
        // to imagePicker.
        if (requestCode == 2003 || requestCode == 2002 || requestCode == 2005 || requestCode == 2006) {
            if (data != null && data.getData() != null) {
                uploadImage(data.getData(), requestCode);
            } else if (data != null && data.getExtras() != null && data.getExtras().containsKey("data")) {
                Bitmap photoBitmap = (Bitmap) data.getExtras().get("data");
                File photo = FileUtils.saveBitmap(getActivity(), photoBitmap);
                if (photo != null) {
                    uploadImage(Uri.fromFile(photo), requestCode);
                }
            } else {
                imagePicker.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each document button stores its request code in keyImageUpload before the storage check,
        // so the permission callback for 1002 reopens the dialog for the same document. Save does
        // nothing until driver is loaded.
        switch (view.getId()) {
            case R.id.btnSave:
                if (driver == null) {
                    break;
                }
                saveDriver();
                break;
            case R.id.emiratesIdFrontButton:
                keyImageUpload = 2002;
                if (!PermissionUtils.hasStoragePermission(getActivity())) {
                    requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1002);
                } else {
                    showImageSourceDialog(2002);
                }
                break;
            case R.id.emiratesIdBackButton:
                keyImageUpload = 2003;
                if (!PermissionUtils.hasStoragePermission(getActivity())) {
                    requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1002);
                } else {
                    showImageSourceDialog(2003);
                }
                break;
            case R.id.driveLicenseButton:
                keyImageUpload = 2005;
                if (!PermissionUtils.hasStoragePermission(getActivity())) {
                    requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1002);
                } else {
                    showImageSourceDialog(2005);
                }
                break;
            case R.id.yourPhotoButton:
                keyImageUpload = 2006;
                if (!PermissionUtils.hasStoragePermission(getActivity())) {
                    requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1002);
                } else {
                    showImageSourceDialog(2006);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the path FileUtils.getPath gives for the URI. Failing that, FileUtils creates a file
     * from the URI and its absolute path is used. On URISyntaxException or IOException the error
     * is logged and passed on, so no upload follows and showFilePathError tells the driver.
     */
    private void resolveFilePath(Uri originalUri, SingleEmitter<String> emitter) throws Exception {
        try {
            String filePath = FileUtils.getPath(originalUri);
            if (filePath == null) {
                filePath = FileUtils.copyToCache(originalUri, getContext()).getAbsolutePath();
            }
            emitter.onSuccess(filePath);
        } catch (URISyntaxException | IOException e) {
            Timber.e(e, "Unable to upload file from the given uri");
            emitter.tryOnError(e);
        }
    }

    private void onFilePathResolved(int requestCode, String filePath) throws Exception {
        processImagePath(filePath, requestCode);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        imagePicker.onSaveInstanceState(outState);
        outState.putSerializable("driver", driver);
        outState.putSerializable("transferRecordMaps", transferRecordMaps);
    }

    @Override
    public void onResume() {
        // Every resume starts with an empty transferRecordMaps, which also discards any mappings
        // restored in onActivityCreated.
        super.onResume();
        clearTransferRecords();
    }

    @Override
    public void onPause() {
        // Drops the upload results collected so far, so updateImagesFromUploads after a pause
        // rescans only newer ones.
        super.onPause();
        if (uploadResults != null && !uploadResults.isEmpty()) {
            uploadResults.clear();
        }
    }

    @Override
    public void onDestroy() {
        // Disposing the pending path resolution keeps it from calling back into the destroyed
        // fragment.
        if (prepareUploadDisposable != null && !prepareUploadDisposable.isDisposed()) {
            prepareUploadDisposable.dispose();
        }
        super.onDestroy();
    }

}
