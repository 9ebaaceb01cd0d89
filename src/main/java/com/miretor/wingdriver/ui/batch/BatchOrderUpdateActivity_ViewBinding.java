/*
 * Connects BatchOrderUpdateActivity's annotated fields and click handler to its layout with
 * ButterKnife. The constructor finds each view in source, checks its type and stores it in the
 * activity, and gives both buttons a listener that calls onClick. unbind clears all of it.
 */
package com.miretor.wingdriver.ui.batch;

import android.view.View;
import android.widget.EditText;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.button.MaterialButton;
import com.thabit.driver.R;

public class BatchOrderUpdateActivity_ViewBinding implements Unbinder {
  private BatchOrderUpdateActivity target;

  private View btnPickupView;

  private View btnDeliveredView;

  public BatchOrderUpdateActivity_ViewBinding(final BatchOrderUpdateActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type, so a layout change shows up at bind time.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.etAwb = Utils.findRequiredViewAsType(source, R.id.et_awb, "field 'etAwb'", EditText.class);
    target.cardAwb = Utils.findRequiredViewAsType(source, R.id.card_awb, "field 'cardAwb'", CardView.class);
    view = Utils.findRequiredView(source, R.id.btnPickup, "field 'btnPickup' and method 'onClick'");
    target.btnPickup = Utils.castView(view, R.id.btnPickup, "field 'btnPickup'", MaterialButton.class);
    btnPickupView = view;
    // DebouncingOnClickListener drops further clicks until the main thread re-enables it after the
    // first, so a quick double tap on a button does not start submitUpdate twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDelivered, "field 'btnDelivered' and method 'onClick'");
    target.btnDelivered = Utils.castView(view, R.id.btnDelivered, "field 'btnDelivered'", MaterialButton.class);
    btnDeliveredView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BatchOrderUpdateActivity target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.etAwb = null;
    target.cardAwb = null;
    target.btnPickup = null;
    target.btnDelivered = null;

    // Removing the listeners stops the buttons from calling back into the activity after
    // unbinding.
    btnPickupView.setOnClickListener(null);
    btnPickupView = null;
    btnDeliveredView.setOnClickListener(null);
    btnDeliveredView = null;
  }
}
