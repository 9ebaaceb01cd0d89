/*
 * Looks up the recycler, search box and progress bar of DriverListActivity by id and stores them
 * in its fields, then clears those fields on unbind. The constructor fails through
 * findRequiredViewAsType if a view is missing or has another type. unbind may be called only once,
 * because a second call finds target null and throws IllegalStateException.
 */
package com.miretor.wingdriver.ui.batch.v2.driver;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.thabit.driver.R;

public class DriverListActivity_ViewBinding implements Unbinder {
    private DriverListActivity target;

    public DriverListActivity_ViewBinding(DriverListActivity target, View source) {
        this.target = target;

        target.recyclerDriver = Utils.findRequiredViewAsType(source, R.id.recyclerDriver, "field 'recyclerDriver'", RecyclerView.class);
        target.editTextSearch = Utils.findRequiredViewAsType(source, R.id.editTextSearch, "field 'editTextSearch'", EditText.class);
        target.progressIndicator = Utils.findRequiredViewAsType(source, R.id.progressIndicator, "field 'progressIndicator'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        DriverListActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is dropped before the fields are cleared, so a repeated unbind fails at the check
        // above.
        this.target = null;

        target.recyclerDriver = null;
        target.editTextSearch = null;
        target.progressIndicator = null;
    }
}
