/*
 * Wires the view fields of BatchOrderSubmitActivity to views found by id in the given root view,
 * and clears them when unbind is called. Each lookup fails at once if a view is missing or has the
 * wrong type, so the layout must contain all six ids. The binder holds the activity until unbind.
 */
package com.miretor.wingdriver.ui.batch.v2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.thabit.driver.R;

public class BatchOrderSubmitActivity_ViewBinding implements Unbinder {
  private BatchOrderSubmitActivity target;

  public BatchOrderSubmitActivity_ViewBinding(BatchOrderSubmitActivity target, View source) {
    this.target = target;

    // The description string names the field in the error raised when the id is absent or its view
    // type does not match.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.btnComplete = Utils.findRequiredViewAsType(source, R.id.btnComplete, "field 'btnComplete'", TextView.class);
    target.llWareHouse = Utils.findRequiredViewAsType(source, R.id.llWareHouse, "field 'llWareHouse'", LinearLayout.class);
    target.txtWarehouseAddress = Utils.findRequiredViewAsType(source, R.id.txtWarehouseAddress, "field 'txtWarehouseAddress'", TextView.class);
    target.txtWarehouseName = Utils.findRequiredViewAsType(source, R.id.txtWarehouseName, "field 'txtWarehouseName'", TextView.class);
    target.txtToName = Utils.findRequiredViewAsType(source, R.id.txtToName, "field 'txtToName'", TextView.class);
  }

  @Override
  public void unbind() {
    BatchOrderSubmitActivity target = this.target;
    // unbind can run only once, and a second call throws. Clearing target first makes this check
    // hold.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the fields to null releases the views, so the activity no longer holds on to its
    // layout after unbinding.
    target.recyclerView = null;
    target.btnComplete = null;
    target.llWareHouse = null;
    target.txtWarehouseAddress = null;
    target.txtWarehouseName = null;
    target.txtToName = null;
  }
}
