package com.miretor.wingdriver.utility;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Base of the app's dialogs, built with the arguments of BundleUtils.createArguments (title,
 * message, request code). A click closes the dialog; the subclass reports what was chosen.
 */
public abstract class DialogFragmentBase extends DialogFragment implements DialogInterface.OnClickListener {

    protected MaterialDialog.Builder createBuilder() {
        return new MaterialDialog.Builder(getActivity());
    }

    protected String getTitle() {
        return getArguments().getString(BundleUtils.ARG_TITLE);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dismiss();
    }

    /**
     * Hands the result code and the dialog's arguments to the fragment that opened the dialog
     * for a result (setTargetFragment), under the dialog's request code.
     */
    protected void deliverResult(int resultCode) {
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getArguments().getInt(BundleUtils.ARG_REQUEST_CODE), resultCode,
                    new Intent().putExtras(getArguments()));
        }
    }
}
