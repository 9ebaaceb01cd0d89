package com.miretor.wingdriver.ui.batch.v2;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.thabit.driver.R;

/**
 * Assigns BatchOrderUpdateScanActivity's nine view fields from views found by id in the given root
 * view: the torch image, the back area, the complete button, the order count, the list and the
 * warehouse block. unbind nulls them all. Every lookup is required, so each id must exist in the
 * layout with a compatible view type, or construction fails at once. The binder keeps its
 * reference to the activity only until unbind, and a second unbind throws.
 */
public class BatchOrderUpdateScanActivity_ViewBinding implements Unbinder {
  private BatchOrderUpdateScanActivity target;

  public BatchOrderUpdateScanActivity_ViewBinding(BatchOrderUpdateScanActivity target,
      View source) {
    this.target = target;

    target.imgTorch = Utils.findRequiredViewAsType(source, R.id.imgTorch, "field 'imgTorch'", ImageView.class);
    target.llback = Utils.findRequiredViewAsType(source, R.id.llback, "field 'llback'", LinearLayout.class);
    target.btnComplete = Utils.findRequiredViewAsType(source, R.id.btnComplete, "field 'btnComplete'", TextView.class);
    target.tvOrderCount = Utils.findRequiredViewAsType(source, R.id.tvOrderCount, "field 'tvOrderCount'", TextView.class);
    // The list is found under the id recycler, the same id the submit screen's binding uses.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recyclerView'", RecyclerView.class);
    target.llWareHouse = Utils.findRequiredViewAsType(source, R.id.llWareHouse, "field 'llWareHouse'", LinearLayout.class);
    target.txtWarehouseAddress = Utils.findRequiredViewAsType(source, R.id.txtWarehouseAddress, "field 'txtWarehouseAddress'", TextView.class);
    target.txtWarehouseName = Utils.findRequiredViewAsType(source, R.id.txtWarehouseName, "field 'txtWarehouseName'", TextView.class);
    target.txtToName = Utils.findRequiredViewAsType(source, R.id.txtToName, "field 'txtToName'", TextView.class);
  }

  @Override
  public void unbind() {
    BatchOrderUpdateScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind fail the null check above.
    this.target = null;

    // After this, the activity's view fields are null, so code that runs after unbinding must not
    // use them.
    target.imgTorch = null;
    target.llback = null;
    target.btnComplete = null;
    target.tvOrderCount = null;
    target.recyclerView = null;
    target.llWareHouse = null;
    target.txtWarehouseAddress = null;
    target.txtWarehouseName = null;
    target.txtToName = null;
  }
}
