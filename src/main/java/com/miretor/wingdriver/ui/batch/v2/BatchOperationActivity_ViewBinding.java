package com.miretor.wingdriver.ui.batch.v2;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import com.thabit.driver.R;

/**
 * Binds the three buttons by view id when constructed. unbind() clears them and may be called
 * only once.
 */
public class BatchOperationActivity_ViewBinding implements Unbinder {
  private BatchOperationActivity target;

  public BatchOperationActivity_ViewBinding(BatchOperationActivity target, View source) {
    this.target = target;

    target.btnDispatch = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnDispatch, "field 'btnDispatch'", Button.class);
    target.btnOutBound = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnOutBound, "field 'btnOutBound'", Button.class);
    target.btnInBound = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.btnInBound, "field 'btnInBound'", Button.class);
  }

  @Override
  public void unbind() {
    BatchOperationActivity target = this.target;
    // A second unbind() throws, because the first call already dropped the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnDispatch = null;
    target.btnOutBound = null;
    target.btnInBound = null;
  }
}
