/*
 * Fills the seventeen RosterFragment view fields from a root view and clears them on unbind; the
 * constructor assigns each field from Utils.findRequiredViewAsType with its view id, a description string and the
 * expected widget class, and unbind reverses exactly that list.
 */
package com.miretor.wingdriver.ui.roster;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.thabit.driver.R;

public class RosterFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; null afterwards marks the binding as spent.
   */
  private RosterFragment target;

  public RosterFragment_ViewBinding(RosterFragment target, View view) {
    this.target = target;

    // Each assignment pairs a field with the same-named id; adding or renaming a field in
    // RosterFragment or the layout needs a matching line here and in unbind, or the field stays
    // null.
    target.titleDutyStatusId = Utils.findRequiredViewAsType(view, R.id.titleDutyStatusId, "field 'titleDutyStatusId'", LinearLayout.class);
    target.tv_dutyStatusName = Utils.findRequiredViewAsType(view, R.id.tv_dutyStatusName, "field 'tv_dutyStatusName'", TextView.class);
    target.cv_mySchedule = Utils.findRequiredViewAsType(view, R.id.cv_mySchedule, "field 'cv_mySchedule'", CardView.class);
    target.tv_myScheduleTitle = Utils.findRequiredViewAsType(view, R.id.tv_myScheduleTitle, "field 'tv_myScheduleTitle'", TextView.class);
    target.cv_onDuty = Utils.findRequiredViewAsType(view, R.id.cv_onDuty, "field 'cv_onDuty'", CardView.class);
    target.tv_onDutyText = Utils.findRequiredViewAsType(view, R.id.tv_onDutyText, "field 'tv_onDutyText'", TextView.class);
    target.iv_onDutyCheck = Utils.findRequiredViewAsType(view, R.id.iv_onDutyCheck, "field 'iv_onDutyCheck'", ImageView.class);
    target.cv_onBreak = Utils.findRequiredViewAsType(view, R.id.cv_onBreak, "field 'cv_onBreak'", CardView.class);
    target.tv_onBreakText = Utils.findRequiredViewAsType(view, R.id.tv_onBreakText, "field 'tv_onBreakText'", TextView.class);
    target.iv_onBreakCheck = Utils.findRequiredViewAsType(view, R.id.iv_onBreakCheck, "field 'iv_onBreakCheck'", ImageView.class);
    target.cv_offDuty = Utils.findRequiredViewAsType(view, R.id.cv_offDuty, "field 'cv_offDuty'", CardView.class);
    target.tv_offDutyText = Utils.findRequiredViewAsType(view, R.id.tv_offDutyText, "field 'tv_offDutyText'", TextView.class);
    target.iv_offDutyCheck = Utils.findRequiredViewAsType(view, R.id.iv_offDutyCheck, "field 'iv_offDutyCheck'", ImageView.class);
    target.cv_checkInW_btn = Utils.findRequiredViewAsType(view, R.id.cv_checkInW_btn, "field 'cv_checkInW_btn'", CardView.class);
    target.tv_checkInW = Utils.findRequiredViewAsType(view, R.id.tv_checkInW, "field 'tv_checkInW'", TextView.class);
    target.cv_checkInL_btn = Utils.findRequiredViewAsType(view, R.id.cv_checkInL_btn, "field 'cv_checkInL_btn'", CardView.class);
    target.tv_checkInL = Utils.findRequiredViewAsType(view, R.id.tv_checkInL, "field 'tv_checkInL'", TextView.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local and the field cleared before the views are released, so a
    // second unbind throws IllegalStateException rather than silently passing.
    RosterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping every view reference lets the fragment outlive its layout without holding the old
    // views.
    target.titleDutyStatusId = null;
    target.tv_dutyStatusName = null;
    target.cv_mySchedule = null;
    target.tv_myScheduleTitle = null;
    target.cv_onDuty = null;
    target.tv_onDutyText = null;
    target.iv_onDutyCheck = null;
    target.cv_onBreak = null;
    target.tv_onBreakText = null;
    target.iv_onBreakCheck = null;
    target.cv_offDuty = null;
    target.tv_offDutyText = null;
    target.iv_offDutyCheck = null;
    target.cv_checkInW_btn = null;
    target.tv_checkInW = null;
    target.cv_checkInL_btn = null;
    target.tv_checkInL = null;
  }
}
