/*
 * Full-screen dialog that captures a hand-drawn signature, uploads it as an image and reports the
 * server id through the EventBus. The pad's listener keeps signatureBitmap in step with the
 * drawing, and Save writes that bitmap to a file, resizes it and hands it to FileUploadTask. A
 * successful upload stores the id, posts a SignatureItem carrying it, then dismisses; Cancel
 * dismisses without posting. The id and a map of records are kept across recreation through the
 * saved instance state.
 */
package com.miretor.wingdriver.ui.batch;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.FileUploadMultipleData;
import com.miretor.wingdriver.data.client.PublicService;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.db.model.SignatureItem;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.FileUploadTask;
import com.miretor.wingdriver.utility.FileUtils;
import com.miretor.wingdriver.utility.ImageUtils;
import com.miretor.wingdriver.utility.ToastUtils;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.thabit.driver.R;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class SignatureDialog extends DialogFragment implements View.OnClickListener {

    private View view;
    private Button btnSave;
    private SignaturePad signaturePad;
    private ProgressBar progressBar;
    /**
     * Transparent-background bitmap of the current drawing, or null when the pad is empty or
     * cleared; saveSignature refuses to upload while it is null.
     */
    private Bitmap signatureBitmap;
    /**
     * Server id of the uploaded signature, taken from the first response entry.
     */
    private Long signatureId;
    private List<FileUploadMultipleData> uploadResults = new ArrayList<>();
    private HashMap<Integer, Long> transferRecordMaps = new HashMap<>();
    @Inject
    PublicService publicService;

    /**
     * The file goes through ImageUtils.resize with 1000 by 1000, and the returned file is uploaded
     * as a one-file list.
     */
    private void uploadSignatureFile(File signFile, int imageCode) {
        if (signFile == null) {
            ToastUtils.showMessage(getActivity(), getResources().getString(R.string.toast_filepath_problem));
            return;
        }
        File file = ImageUtils.resize(signFile, 1000, 1000);
        ArrayList<File> files = new ArrayList<>();
        files.add(file);
        uploadFiles(files, imageCode);
    }


    private void clearTransferRecords() {
        transferRecordMaps.clear();
    }


    /**
     * Must run after onCreateDialog has inflated view. The Clean button and the pad's onClear both
     * reset signatureBitmap to null.
     */
    private void initViews() {
        btnSave = view.findViewById(R.id.btnSave);
        TextView tvClean = view.findViewById(R.id.tvClean);
        Button tvCancel = view.findViewById(R.id.tvCancel);
        progressBar = view.findViewById(R.id.pb_loading);
        signaturePad = view.findViewById(R.id.signature_pad);

        tvClean.setOnClickListener(this);
        btnSave.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        // Each onSigned call replaces signatureBitmap with a fresh transparent bitmap of the whole
        // pad.
        signaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {

            }

            @Override
            public void onClear() {
                signatureBitmap = null;
            }

            @Override
            public void onSigned() {
                signatureBitmap = signaturePad.getTransparentSignatureBitmap();
            }
        });
    }

    private void injectDependencies() {
        // getContext must be non-null; onCreateDialog calls this while the fragment is attached.
        App application = (App) getContext()
                .getApplicationContext();
        application.getComponent().inject(this);
    }

    private void postSignatureResult() {
        SignatureItem result = new SignatureItem();
        result.setSignatureId(signatureId);
        org.greenrobot.eventbus.EventBus.getDefault().post(result);
        dismiss();
    }


    /**
     * Both callbacks call super first. On success the id of the first response entry becomes
     * signatureId and the dialog closes with it; a reply without one shows an error and leaves the
     * dialog open. imageCode is not read inside the task.
     */
    private void uploadFiles(ArrayList<File> files, final Integer imageCode) {
        new FileUploadTask(getActivity(), publicService, files, true) {
            @Override
            protected void onSuccess(ArrayList<FileUploadMultipleData> response) throws RuntimeException {
                super.onSuccess(response);
                try {
                    signatureId = response.get(0).getId();
                } catch (NullPointerException | IndexOutOfBoundsException e) {
                    ToastUtils.showMessage(SignatureDialog.this.getActivity(), R.string.error);
                    return;
                }
                postSignatureResult();
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                if (e instanceof RequestException) {
                    RequestException requestException = (RequestException) e;
                    // A 401 logs out through the host when it is a BaseActivity2; any other host
                    // shows nothing.
                    if (requestException.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        if (SignatureDialog.this.getActivity() instanceof BaseActivity2) {
                            BaseActivity2 baseActivity2 = (BaseActivity2) SignatureDialog.this.getActivity();
                            baseActivity2.logout(baseActivity2);
                        }
                    } else {
                        ToastUtils.showMessage(SignatureDialog.this.getActivity(), requestException.getMessage());
                    }
                } else if (e instanceof SocketTimeoutException || e instanceof IOException) {
                    ToastUtils.showMessage(SignatureDialog.this.getActivity(), R.string.no_internet_con);
                } else {
                    ToastUtils.showMessage(SignatureDialog.this.getActivity(), R.string.error);
                }
            }
        }.start();
    }

    /**
     * Checks run in order: an empty pad shows the empty-signature message, a failed save shows a
     * generic error, and only then does the upload start, with 2006 as the fixed code.
     */
    private void saveSignature() {
        if (signatureBitmap == null) {
            ToastUtils.showMessage(getActivity(), R.string.error_empty_signature);
            return;
        }
        File signatureFile = FileUtils.saveBitmap(getActivity(), signatureBitmap);
        if (signatureFile == null) {
            ToastUtils.showMessage(getActivity(), R.string.error);
            return;
        }
        uploadSignatureFile(signatureFile, 2006);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getLong is read without a containsKey check, so when no id was saved signatureId becomes
        // 0, not null.
        if (savedInstanceState != null) {
            transferRecordMaps = (HashMap) savedInstanceState.getSerializable("transferRecordMaps");
            signatureId = savedInstanceState.getLong("signatureId");
        }
        initViews();
    }

    @TargetApi(16)
    @Override
    public void onClick(View view) {
        // Clean clears both the pad and the bitmap; Cancel closes without posting any result.
        switch (view.getId()) {
            case R.id.btnSave:
                saveSignature();
                break;
            case R.id.tvClean:
                signaturePad.clear();
                signatureBitmap = null;
                break;
            case R.id.tvCancel:
                dismiss();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is kept in view for initViews, and injection runs here so publicService is
        // set before any upload.
        Dialog dialog = new Dialog(getActivity());
        view = getActivity().getLayoutInflater().inflate(R.layout.batch_signature_view, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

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
        // Only a non-null id is saved.
        if (signatureId != null) {
            outState.putLong("signatureId", signatureId);
        }

        outState.putSerializable("transferRecordMaps", transferRecordMaps);
    }

}
