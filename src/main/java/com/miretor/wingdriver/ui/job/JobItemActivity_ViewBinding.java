/*
 * Fills the JobItemActivity view fields from the screen's root view and clears them on unbind.
 */
package com.miretor.wingdriver.ui.job;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.thabit.driver.R;

/**
 * Binds twenty-three view fields of a JobItemActivity to views under one root view, and clears
 * them when unbind is called. Each field is assigned directly, so none of them may be private in
 * the activity.
 */
public class JobItemActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by the first unbind; a null here makes any later unbind
   * throw.
   */
  private JobItemActivity target;

  /**
   * Lookups run in declaration order. The first id that is missing, or whose view has a different
   * type, makes ButterKnife throw IllegalStateException with the quoted field name, and the fields
   * after it stay unset.
   */
  public JobItemActivity_ViewBinding(JobItemActivity target, View view) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // iconCompany and iconCompanyMap are bound as TextView, so the layout must use a TextView or a
    // subclass for these ids, not an image view.
    target.iconCompany = Utils.findRequiredViewAsType(view, R.id.iconCompany, "field 'iconCompany'", TextView.class);
    target.iconCompanyMap = Utils.findRequiredViewAsType(view, R.id.iconCompanyMap, "field 'iconCompanyMap'", TextView.class);
    target.tvClientName = Utils.findRequiredViewAsType(view, R.id.tvClientName, "field 'tvClientName'", TextView.class);
    target.tvClientNameMap = Utils.findRequiredViewAsType(view, R.id.tvClientNameMap, "field 'tvClientNameMap'", TextView.class);
    target.tvAddressName1 = Utils.findRequiredViewAsType(view, R.id.tvAddressName1, "field 'tvAddressName1'", TextView.class);
    target.tvAddressName1Map = Utils.findRequiredViewAsType(view, R.id.tvAddressName1Map, "field 'tvAddressName1Map'", TextView.class);
    target.tvAddressName2 = Utils.findRequiredViewAsType(view, R.id.tvAddressName2, "field 'tvAddressName2'", TextView.class);
    target.tvAddressName2Map = Utils.findRequiredViewAsType(view, R.id.tvAddressName2Map, "field 'tvAddressName2Map'", TextView.class);
    target.tvOrderCount = Utils.findRequiredViewAsType(view, R.id.tvOrderCount, "field 'tvOrderCount'", TextView.class);
    target.tvStatusName = Utils.findRequiredViewAsType(view, R.id.tvStatusName, "field 'tvStatusName'", TextView.class);
    target.statusButton = Utils.findRequiredViewAsType(view, R.id.statusButton, "field 'statusButton'", Button.class);
    target.fabShowMap = Utils.findRequiredViewAsType(view, R.id.fab_show_map, "field 'fabShowMap'", FloatingActionButton.class);
    target.dataLayout = Utils.findRequiredViewAsType(view, R.id.dataLayout, "field 'dataLayout'", RelativeLayout.class);
    target.showMapImageClose = Utils.findRequiredViewAsType(view, R.id.showMapImageClose, "field 'showMapImageClose'", ImageView.class);
    target.orderListLayout = Utils.findRequiredViewAsType(view, R.id.orderListLayout, "field 'orderListLayout'", LinearLayout.class);
    target.mapLayout = Utils.findRequiredViewAsType(view, R.id.mapLayout, "field 'mapLayout'", RelativeLayout.class);
    // This screen's list uses the id recyclerView. Other screens may use a different id, so the
    // name has to match this layout exactly.
    target.recyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.toolbarLayout = Utils.findRequiredViewAsType(view, R.id.toolbarLayout, "field 'toolbarLayout'", RelativeLayout.class);
    target.textLayouts = Utils.findRequiredViewAsType(view, R.id.textLayouts, "field 'textLayouts'", LinearLayout.class);
    // failedJobButton is bound as an ImageView even though its name says button. A Button at this
    // id would fail the type check.
    target.failedJobButton = Utils.findRequiredViewAsType(view, R.id.failedJobButton, "field 'failedJobButton'", ImageView.class);
    // The field name differs from its id: phoneCallButton is found through R.id.phoneButton, so
    // renaming either side needs this line changed.
    target.phoneCallButton = Utils.findRequiredViewAsType(view, R.id.phoneButton, "field 'phoneCallButton'", ImageView.class);
    target.btnLaserScan = Utils.findRequiredViewAsType(view, R.id.btnLaserScan, "field 'btnLaserScan'", Button.class);
  }

  @Override
  public void unbind() {
    // The target is held in a local and the field is cleared first, so a repeated unbind throws
    // "Bindings already cleared." instead of nulling fields twice.
    JobItemActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is reset here in the same order. A field added above
    // needs a matching line below, or it keeps its view after unbind.
    target.toolbar = null;
    target.iconCompany = null;
    target.iconCompanyMap = null;
    target.tvClientName = null;
    target.tvClientNameMap = null;
    target.tvAddressName1 = null;
    target.tvAddressName1Map = null;
    target.tvAddressName2 = null;
    target.tvAddressName2Map = null;
    target.tvOrderCount = null;
    target.tvStatusName = null;
    target.statusButton = null;
    target.fabShowMap = null;
    target.dataLayout = null;
    target.showMapImageClose = null;
    target.orderListLayout = null;
    target.mapLayout = null;
    target.recyclerView = null;
    target.toolbarLayout = null;
    target.textLayouts = null;
    target.failedJobButton = null;
    target.phoneCallButton = null;
    target.btnLaserScan = null;
  }
}
