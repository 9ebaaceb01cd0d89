/*
 * Fills the activity's recycler view, search box and progress bar from the given root view, and
 * fails with an error naming the field when an id is missing or has the wrong type. Calling unbind
 * nulls those fields and drops the target.
 */
package com.miretor.wingdriver.ui.batch.v2.warehouse;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.thabit.driver.R;

public class WareHouseListActivity_ViewBinding implements Unbinder {
  private WareHouseListActivity target;

  public WareHouseListActivity_ViewBinding(WareHouseListActivity target, View source) {
    this.target = target;

    target.recyclerWareHouse = Utils.findRequiredViewAsType(source, R.id.recyclerWareHouse, "field 'recyclerWareHouse'", RecyclerView.class);
    target.editTextSearch = Utils.findRequiredViewAsType(source, R.id.editTextSearch, "field 'editTextSearch'", EditText.class);
    target.progressIndicator = Utils.findRequiredViewAsType(source, R.id.progressIndicator, "field 'progressIndicator'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    WareHouseListActivity target = this.target;
    // Because target is nulled on the first call, a second unbind throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerWareHouse = null;
    target.editTextSearch = null;
    target.progressIndicator = null;
  }
}
