/*
 * Fills the CompleteJobScanActivity view fields from the screen's root view and clears them on unbind.
 */
package com.miretor.wingdriver.ui.job;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.thabit.driver.R;

/**
 * Binds twelve view fields of a CompleteJobScanActivity to views found under one root view, and
 * clears them again when unbind is called. The activity's fields must not be private, since they
 * are assigned directly from this class.
 */
public class CompleteJobScanActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind uses its null value to detect a
   * second call.
   */
  private CompleteJobScanActivity target;

  /**
   * Each lookup finds the view by id under the given root and checks its class. ButterKnife's
   * findRequiredViewAsType throws IllegalStateException, naming the quoted field in the message,
   * when the id is absent or the view has another type. So the layout must hold all twelve ids,
   * each with a matching type.
   */
  public CompleteJobScanActivity_ViewBinding(CompleteJobScanActivity target, View view) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.tvOrderCount = Utils.findRequiredViewAsType(view, R.id.tvOrderCount, "field 'tvOrderCount'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.fab_sign = Utils.findRequiredViewAsType(view, R.id.fab_sign, "field 'fab_sign'", FloatingActionButton.class);
    target.failedLayout = Utils.findRequiredViewAsType(view, R.id.failed_layout, "field 'failedLayout'", LinearLayout.class);
    target.textNotScanned = Utils.findRequiredViewAsType(view, R.id.not_scan_text, "field 'textNotScanned'", TextView.class);
    target.failedButton = Utils.findRequiredViewAsType(view, R.id.fail_button, "field 'failedButton'", Button.class);
    target.orderListLayout = Utils.findRequiredViewAsType(view, R.id.orderListLayout, "field 'orderListLayout'", LinearLayout.class);
    target.cardAwb = Utils.findRequiredViewAsType(view, R.id.card_awb, "field 'cardAwb'", CardView.class);
    target.etAwb = Utils.findRequiredViewAsType(view, R.id.et_awb, "field 'etAwb'", EditText.class);
    target.cameraLayout = Utils.findRequiredViewAsType(view, R.id.cameraLayout, "field 'cameraLayout'", RelativeLayout.class);
    // Typed as plain View, so any widget carrying the id scannerLayout is accepted here.
    target.scannerLayout = Utils.findRequiredViewAsType(view, R.id.scannerLayout, "field 'scannerLayout'", View.class);
  }

  @Override
  public void unbind() {
    // The target is copied to a local and the field is nulled before clearing, so a second unbind
    // throws instead of running again.
    CompleteJobScanActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references lets the views be collected after unbind while the activity
    // object itself lives on.
    target.toolbar = null;
    target.tvOrderCount = null;
    target.recyclerView = null;
    target.fab_sign = null;
    target.failedLayout = null;
    target.textNotScanned = null;
    target.failedButton = null;
    target.orderListLayout = null;
    target.cardAwb = null;
    target.etAwb = null;
    target.cameraLayout = null;
    target.scannerLayout = null;
  }
}
