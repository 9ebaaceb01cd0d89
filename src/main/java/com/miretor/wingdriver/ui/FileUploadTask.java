package com.miretor.wingdriver.ui;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.data.FileUploadMultipleData;
import com.miretor.wingdriver.data.client.PublicService;
import com.miretor.wingdriver.utility.AsyncCallTask;
import com.thabit.driver.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Uploads files (pictures, or else audio) in the background; onSuccess gets the id and URL of
 * each stored file.
 */
public class FileUploadTask extends AsyncCallTask<ArrayList<FileUploadMultipleData>> {

    private final PublicService publicService;
    private final ArrayList<File> files;
    private final boolean isImage;
    private final boolean showProgress;
    private MaterialDialog progress;

    public FileUploadTask(Context context, PublicService publicService, List<File> files, boolean isImage) {
        this(context, publicService, files, isImage, false);
    }

    /**
     * One file; with showProgress a progress dialog shows until the upload ends.
     */
    public FileUploadTask(Context context, PublicService publicService, File file, boolean isImage, boolean showProgress) {
        this(context, publicService, Collections.singletonList(file), isImage, showProgress);
    }

    private FileUploadTask(Context context, PublicService publicService, List<File> files, boolean isImage, boolean showProgress) {
        super(context);
        this.publicService = publicService;
        this.files = new ArrayList<>(files);
        this.isImage = isImage;
        this.showProgress = showProgress;
    }

    @Override
    public ArrayList<FileUploadMultipleData> call() throws Exception {
        return publicService.uploadFile(files, isImage);
    }

    public FileUploadTask start() {
        if (showProgress) {
            progress = new MaterialDialog.Builder(context).content(R.string.message_uploading).progress(true, 0)
                    .cancelable(false).show();
        }
        execute();
        return this;
    }

    @Override
    protected void onSuccess(ArrayList<FileUploadMultipleData> result) {
    }

    @Override
    protected void onFinally() throws RuntimeException {
        if (progress != null && progress.isShowing()) progress.dismiss();
    }
}
