package com.miretor.wingdriver.ui.batch.v2;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.thabit.driver.R;

/**
 * Looks up the seven status buttons of BatchOrderUpdateActivity by id and assigns them to its
 * fields. unbind sets them back to null. Every button is required, so a layout missing one of
 * these ids, or holding a non-Button view under one, fails when the binding is created rather than
 * later on a click.
 */
public class BatchOrderUpdateActivity_ViewBinding implements Unbinder {
  private BatchOrderUpdateActivity target;

  public BatchOrderUpdateActivity_ViewBinding(BatchOrderUpdateActivity target, View source) {
    this.target = target;

    // The quoted field name appears in the error message when the lookup fails.
    target.btnPickup = Utils.findRequiredViewAsType(source, R.id.btnPickup, "field 'btnPickup'", Button.class);
    target.btnDelivery = Utils.findRequiredViewAsType(source, R.id.btnDelivery, "field 'btnDelivery'", Button.class);
    target.btnArrived = Utils.findRequiredViewAsType(source, R.id.btnArrived, "field 'btnArrived'", Button.class);
    target.btnSendToCustom = Utils.findRequiredViewAsType(source, R.id.btnSendToCustom, "field 'btnSendToCustom'", Button.class);
    target.btnReturnedToCustom = Utils.findRequiredViewAsType(source, R.id.btnReturnedToCustom, "field 'btnReturnedToCustom'", Button.class);
    target.btnHoldByCustom = Utils.findRequiredViewAsType(source, R.id.btnHoldByCustom, "field 'btnHoldByCustom'", Button.class);
    target.btnDutyDeclined = Utils.findRequiredViewAsType(source, R.id.btnDutyDeclined, "field 'btnDutyDeclined'", Button.class);
  }

  @Override
  public void unbind() {
    BatchOrderUpdateActivity target = this.target;
    // A second unbind throws, since target was already cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the buttons drops the activity's references to them, and the click listeners set in
    // onCreate stay on the views.
    target.btnPickup = null;
    target.btnDelivery = null;
    target.btnArrived = null;
    target.btnSendToCustom = null;
    target.btnReturnedToCustom = null;
    target.btnHoldByCustom = null;
    target.btnDutyDeclined = null;
  }
}
