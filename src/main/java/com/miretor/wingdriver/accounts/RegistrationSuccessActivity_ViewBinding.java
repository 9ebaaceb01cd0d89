/*
 * Wires the btn_register view of RegistrationSuccessActivity's layout to its handleUpdating method
 * through a debouncing click listener. No activity fields are assigned; only the view is kept, so
 * unbind can detach the listener. unbind throws IllegalStateException if it is called twice.
 */
package com.miretor.wingdriver.accounts;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.thabit.driver.R;

public final class RegistrationSuccessActivity_ViewBinding implements Unbinder {
  private RegistrationSuccessActivity target;

  private View registerButtonView;

  public RegistrationSuccessActivity_ViewBinding(final RegistrationSuccessActivity target,
      View source) {
    this.target = target;

    View view;
    // The view is required, so the lookup fails if the layout lacks btn_register.
    view = Utils.findRequiredView(source, R.id.btn_register, "method 'handleUpdating'");
    registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.handleUpdating();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
  }
}
