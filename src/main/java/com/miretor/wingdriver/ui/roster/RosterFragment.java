/*
 * Shows the driver's roster screen: a header with the current duty status, three status cards, a
 * schedule card and two check-in cards. Views are bound after creation, the saved status from
 * AppPreferences is drawn through updateDutyStatus, and every card routes its click to onClick.
 * Status changes go to the server through DutyStatusRequestTask and are saved and redrawn only
 * when it reports success; a successful location check-in result likewise sets the driver on duty.
 * currentStatus holds the status last drawn and lets onClick skip taps on the status already
 * shown.
 */
package com.miretor.wingdriver.ui.roster;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.data.DutyStatuses;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.BaseFragment;
import com.miretor.wingdriver.ui.QRCodeScannerActivity;
import com.miretor.wingdriver.ui.dashboard.DashboardRefreshEvent;
import com.miretor.wingdriver.ui.user.DutyStatusRequestTask;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.FontUtils;
import com.miretor.wingdriver.utility.ToastUtils;
import com.thabit.driver.R;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.GregorianCalendar;
import java.util.Objects;

public class RosterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Factory that takes no arguments; the fragment carries no bundle state, so callers get the
     * same result as the public constructor.
     */
    public static RosterFragment newInstance() {
        return  new RosterFragment();
    }

    @BindView(R.id.titleDutyStatusId)
    LinearLayout titleDutyStatusId;
    @BindView(R.id.tv_dutyStatusName)
    TextView tv_dutyStatusName;

    @BindView(R.id.cv_mySchedule)
    CardView cv_mySchedule;
    @BindView(R.id.tv_myScheduleTitle)
    TextView tv_myScheduleTitle;

    @BindView(R.id.cv_onDuty)
    CardView cv_onDuty;
    @BindView(R.id.tv_onDutyText)
    TextView tv_onDutyText;
    @BindView(R.id.iv_onDutyCheck)
    ImageView iv_onDutyCheck;

    @BindView(R.id.cv_onBreak)
    CardView cv_onBreak;
    @BindView(R.id.tv_onBreakText)
    TextView tv_onBreakText;
    @BindView(R.id.iv_onBreakCheck)
    ImageView iv_onBreakCheck;

    @BindView(R.id.cv_offDuty)
    CardView cv_offDuty;
    @BindView(R.id.tv_offDutyText)
    TextView tv_offDutyText;
    @BindView(R.id.iv_offDutyCheck)
    ImageView iv_offDutyCheck;
    @BindView(R.id.cv_checkInW_btn)
    CardView cv_checkInW_btn;
    @BindView(R.id.tv_checkInW)
    TextView tv_checkInW;
    @BindView(R.id.cv_checkInL_btn)
    CardView cv_checkInL_btn;
    @BindView(R.id.tv_checkInL)
    TextView tv_checkInL;

    /**
     * Status last passed to updateDutyStatus; it is written nowhere else and is read by onClick to
     * avoid resending the active status.
     */
    private DutyStatuses currentStatus;

    public RosterFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's host attaches the returned view itself.
        return inflater.inflate(R.layout.roster_ciew, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // requireNonNull throws at once if the fragment has no activity at this point, rather than
        // passing null to ButterKnife.
        ButterKnife.bind(this, Objects.requireNonNull(getActivity()));

        // The same font asset is applied to all seven labels, so the bound fields must already be
        // filled by the line above.
        FontUtils.applyFont("fonts/Blogger_Sans.otf", tv_dutyStatusName, tv_myScheduleTitle, tv_onDutyText, tv_onBreakText, tv_offDutyText, tv_checkInL, tv_checkInW);

        cv_mySchedule.setOnClickListener(this);
        cv_onDuty.setOnClickListener(this);
        cv_onBreak.setOnClickListener(this);
        cv_offDuty.setOnClickListener(this);
        cv_checkInW_btn.setOnClickListener(this);
        cv_checkInL_btn.setOnClickListener(this);

        // Draws the status stored by an earlier successful change, so the screen reflects it
        // before any server call.
        updateDutyStatus(DutyStatuses.get(AppPreferences.getDutyStatus()));

        EventBus.getDefault().post(new DashboardRefreshEvent(false));
    }

    /**
     * Exactly one of the three check icons gets its checked drawable, and the header colour
     * matches it: green for on duty, orange for on break, red otherwise. Any value other than
     * ON_DUTY or ON_BREAK, including null, falls into the off-duty branch, so the screen always
     * shows some status.
     */
    private void updateDutyStatus(DutyStatuses status){
        this.currentStatus = status;
        if(DutyStatuses.ON_DUTY.equals(status)) {
            tv_dutyStatusName.setText(R.string.duty_on_status);
            titleDutyStatusId.setBackgroundColor(Color.parseColor("#43A047"));
            iv_onDutyCheck.setImageResource(R.drawable.ic_checked_green);
            iv_onBreakCheck.setImageResource(R.drawable.ic_unchecked);
            iv_offDutyCheck.setImageResource(R.drawable.ic_unchecked);
        }else if (DutyStatuses.ON_BREAK.equals(status)){
            tv_dutyStatusName.setText(R.string.break_on_status);
            titleDutyStatusId.setBackgroundColor(Color.parseColor("#FF8F00"));
            iv_onDutyCheck.setImageResource(R.drawable.ic_unchecked);
            iv_onBreakCheck.setImageResource(R.drawable.ic_checked_orange);
            iv_offDutyCheck.setImageResource(R.drawable.ic_unchecked);
        }else{
            tv_dutyStatusName.setText(R.string.duty_off_status);
            titleDutyStatusId.setBackgroundColor(Color.parseColor("#D32F2F"));
            iv_onDutyCheck.setImageResource(R.drawable.ic_unchecked);
            iv_onBreakCheck.setImageResource(R.drawable.ic_unchecked);
            iv_offDutyCheck.setImageResource(R.drawable.ic_checked_red);
        }
    }

    private void startLocationCheckIn(){
        Intent intent = new Intent(getActivity(), LocationCheckInActivity.class);
        // Request code 10 is one of the codes onActivityResult checks to mark the driver on duty
        // after the check-in returns RESULT_OK.
        startActivityForResult(intent, 10);
    }

    private void showDatePicker(){
        // Starts at today's date; calendar is captured by the button lambdas below and overwritten
        // with the picked day.
        GregorianCalendar calendar = new GregorianCalendar();
        // The selected date is taken from the positive button instead
        DatePickerDialog.OnDateSetListener datePickerListener = (view, selectedYear, selectedMonth, selectedDay) -> {

        };

        // Before Lollipop the picker is a MaterialDialog around the date_view layout; from
        // Lollipop on, the platform DatePickerDialog is used with a custom theme.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            View view = getLayoutInflater().inflate(R.layout.date_view, null);
            DatePicker datePickerV = view.findViewById(R.id.date_picker);
            // A max date of now stops the picker from offering any future day.
            datePickerV.setMaxDate(System.currentTimeMillis());
            MaterialDialog.Builder builder = new MaterialDialog.Builder(Objects.requireNonNull(getContext()));
            builder.title(getString(R.string.date_of_birth));
            builder.customView(view, false);
            // Positive handler copies the picker's year, zero-based month and day into calendar,
            // then closes the dialog.
            builder.onPositive((dialog, which) -> {
                calendar.set(GregorianCalendar.YEAR, datePickerV.getYear());
                calendar.set(GregorianCalendar.MONTH, datePickerV.getMonth());
                calendar.set(GregorianCalendar.DAY_OF_MONTH, datePickerV.getDayOfMonth());
                dialog.dismiss();
            });
            // Negative handler only dismisses, leaving calendar at today.
            builder.onNegative((dialog, which) -> dialog.dismiss()).autoDismiss(false);
            builder.positiveText(R.string.done);
            builder.negativeText(android.R.string.cancel);
            builder.build().show();
        } else {
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                    Objects.requireNonNull(getActivity()),
                    R.style.MyDatePickerDialogTheme,
                    datePickerListener,
                    calendar.get(GregorianCalendar.YEAR),
                    calendar.get(GregorianCalendar.MONTH),
                    calendar.get(GregorianCalendar.DAY_OF_MONTH));

            // Same no-future-date limit as the older branch.
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

            // show() must come first: the dialog's buttons do not exist until it is shown, so
            // getButton below would return null.
            datePickerDialog.show();
            final Button positiveButton = datePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.main_bg));

            final Button negativeButton = datePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
            negativeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.main_bg));
            // Replacing the positive button's listener means the dialog no longer closes on its
            // own, so the lambda dismisses it after copying the date; DatePicker.getMonth is
            // zero-based like Calendar.MONTH, so picking March stores 2 and needs no adjustment.
            positiveButton.setOnClickListener(v -> {
                calendar.set(GregorianCalendar.YEAR, datePickerDialog.getDatePicker().getYear());
                calendar.set(GregorianCalendar.MONTH, datePickerDialog.getDatePicker().getMonth());
                calendar.set(GregorianCalendar.DAY_OF_MONTH, datePickerDialog.getDatePicker().getDayOfMonth());
                datePickerDialog.dismiss();
            });
        }
    }

    private void openQrScanner(){
        // Runtime camera permission applies only above LOLLIPOP_MR1 (API 22); when it is missing,
        // the request is made with code 1008 and the scanner is not opened in this call, while
        // older devices and granted ones go straight to the scanner.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1008);
        }else{
            QRCodeScannerActivity.start(getActivity());
        }
    }

    /**
     * Sends status to the server in the background; only on a true result is it written to
     * AppPreferences and redrawn, so a rejected or failed request leaves the stored and shown
     * status unchanged.
     */
    private void changeDutyStatus(String status){
        new DutyStatusRequestTask(getActivity(), apiClient, status) {
            @Override
            protected void onSuccess(Boolean changed) throws Exception {
                super.onSuccess(changed);
                if (changed) {
                    AppPreferences.setDutyStatus(status);
                    updateDutyStatus(DutyStatuses.get(status));
                }else{
                    ToastUtils.showError(RosterFragment.this.getActivity(), R.string.error);
                }
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                super.onException(e);
                // A screen left while the request ran has no activity to tell.
                if (RosterFragment.this.getActivity() == null) return;
                // Failures are sorted into four outcomes: a 401 ends the session, other request
                // errors show the server's message, an IOException shows the no-connection text,
                // and anything else shows a generic error.
                if (e instanceof RequestException) {
                    RequestException requestException = (RequestException) e;
                    if (requestException.getStatus() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // Logout needs a BaseActivity2 host; any other host activity is simply
                        // finished.
                        if (RosterFragment.this.getActivity() instanceof BaseActivity2) {
                            ((BaseActivity2) RosterFragment.this.getActivity()).logout((BaseActivity2) RosterFragment.this.getActivity());
                        } else {
                            RosterFragment.this.getActivity().finish();
                        }
                    } else {
                        ToastUtils.showError(RosterFragment.this.getActivity(), requestException.getMessage());
                    }
                } else if (e instanceof IOException) {
                    ToastUtils.showError(RosterFragment.this.getActivity(), R.string.no_internet_con);
                } else {
                    ToastUtils.showError(RosterFragment.this.getActivity(), R.string.error);
                }
            }
        }.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful check-in puts the driver on duty
        switch (requestCode){
            // Request codes 2 and 10 share this handling; any other code, or any result other than
            // RESULT_OK, leaves the status as it was.
            case 2:
            case 10:
                if (resultCode == Activity.RESULT_OK){
                    // Saved and drawn locally without a DutyStatusRequestTask call.
                    AppPreferences.setDutyStatus(DutyStatuses.ON_DUTY.getValue());
                    updateDutyStatus(DutyStatuses.get(DutyStatuses.ON_DUTY.getValue()));
                }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cv_mySchedule:
                showDatePicker();
                break;
            case R.id.cv_onDuty:
                // Tapping the card for the status already shown sends no request.
                if (!DutyStatuses.ON_DUTY.equals(currentStatus)) {
                    changeDutyStatus(DutyStatuses.ON_DUTY.getValue());
                }
                break;
            case R.id.cv_onBreak:
                if (!DutyStatuses.ON_BREAK.equals(currentStatus)) {
                    changeDutyStatus(DutyStatuses.ON_BREAK.getValue());
                }
                break;
            case R.id.cv_offDuty:
                if (!DutyStatuses.OFF_DUTY.equals(currentStatus)) {
                    changeDutyStatus(DutyStatuses.OFF_DUTY.getValue());
                }
                break;
            case R.id.cv_checkInW_btn:
                openQrScanner();
                break;
            case R.id.cv_checkInL_btn:
               startLocationCheckIn();
                break;
            default:
                break;
        }
    }
}
