/*
 * Wires the three check-in views of a LocationCheckInActivity from a given root view and clears
 * them again; the constructor fills cv_address, tv_address_map and btn_done_address from
 * Utils.findRequiredViewAsType with each view id, and unbind nulls them.
 */
package com.miretor.wingdriver.ui.roster;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.thabit.driver.R;

public class LocationCheckInActivity_ViewBinding implements Unbinder {
  private LocationCheckInActivity target;

  public LocationCheckInActivity_ViewBinding(LocationCheckInActivity target, View view) {
    this.target = target;

    target.cv_address = Utils.findRequiredViewAsType(view, R.id.cv_address, "field 'cv_address'", CardView.class);
    target.tv_address_map = Utils.findRequiredViewAsType(view, R.id.tv_address_map, "field 'tv_address_map'", TextView.class);
    target.btn_done_address = Utils.findRequiredViewAsType(view, R.id.btn_done_address, "field 'btn_done_address'", Button.class);
  }

  @Override
  public void unbind() {
    // Unbinding is one-shot: target is cleared first, so a second call throws
    // IllegalStateException instead of nulling the fields again.
    LocationCheckInActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cv_address = null;
    target.tv_address_map = null;
    target.btn_done_address = null;
  }
}
