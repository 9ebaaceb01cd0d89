/*
 * Dialog that loads the server's failure reasons into a single-choice list and, on submit, applies
 * the chosen reason's status to the orders passed in its arguments. onCreate takes UserService
 * from the application component, onViewCreated wires the buttons and starts the reason request,
 * and submit builds and posts a FailedJobReasonEvent before dismissing. The reasons list and the
 * adapter's names keep the same order, so a checked position indexes both.
 */
package com.miretor.wingdriver.ui.job;

import android.accounts.Account;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.FailedJobReasonEvent;
import com.miretor.wingdriver.data.OrderJobStatusDTO;
import com.miretor.wingdriver.data.OrderSignatureDTO;
import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.db.model.ReasonMessageItem;
import com.miretor.wingdriver.utility.AccountTask;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.utility.ViewUtils;
import com.thabit.driver.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the driver pick why a job's orders could not be picked up. The chosen reason's status goes
 * to every order of the list that was not scanned, and the list (with the sender's signature, if
 * one was given) is posted as a FailedJobReasonEvent for the job screen to send: all orders
 * failing fails the job, otherwise the job is partly done.
 * Arguments: "orderList" (ArrayList of OrderJobStatusDTO), "signatureDTO", "showCancelButton",
 * "is_picked_failed" (a failure at pickup), "closeActivity" (close the calling screen afterwards).
 */
public class ReasonListDialog extends AppCompatDialogFragment {

    /**
     * Fetched in onCreate, before onViewCreated starts the task that uses it.
     */
    private UserService userService;
    private final List<ReasonMessageItem> reasons = new ArrayList<>();
    private ListView list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userService = ((App) requireActivity().getApplication()).getComponent().userService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_reason_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.reason_list);
        View progress = view.findViewById(R.id.reason_progress);
        View cancel = view.findViewById(R.id.btn_cancel_reason);
        // Hidden unless the argument is true; a missing key reads as false.
        ViewUtils.setGone(cancel, !requireArguments().getBoolean("showCancelButton"));
        cancel.setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btn_submit_reason).setOnClickListener(v -> submit());

        new AccountTask<List<ReasonMessageItem>>(requireActivity()) {
            @Override
            protected List<ReasonMessageItem> runInBackground(Account account) throws Exception {
                return userService.getReasonMessageList();
            }

            @Override
            protected void onSuccess(List<ReasonMessageItem> result) {
                // A null result or a destroyed view leaves the list without entries, so submit
                // then finds nothing checked.
                if (result == null || getView() == null) return;
                reasons.addAll(result);
                List<String> names = new ArrayList<>();
                // names is built in the order of reasons, so row i of the list is reasons.get(i).
                for (ReasonMessageItem reason : reasons) names.add(reason.getName());
                list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, names));
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                if (isAdded()) ToastUtils.showMessage(requireContext(), R.string.no_internet_con);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                // Runs after both success and failure, hiding the spinner either way.
                ViewUtils.setGone(progress, true);
            }
        }.execute();
    }

    private void submit() {
        // INVALID_POSITION while nothing is checked, which includes the time before the reasons
        // arrive.
        int checked = list.getCheckedItemPosition();
        if (checked == ListView.INVALID_POSITION) {
            ToastUtils.showMessage(requireContext(), R.string.please_select_reason);
            return;
        }
        // The chosen reason's status code becomes the OrderStatus given to the unscanned orders.
        OrderStatus reasonStatus = OrderStatus.get(reasons.get(checked).getStatus());
        Bundle args = requireArguments();
        // orderList must be present; without it the loop below throws NullPointerException.
        ArrayList<OrderJobStatusDTO> orders = (ArrayList<OrderJobStatusDTO>) args.getSerializable("orderList");
        // Stays true only if no order is scanned, and that includes an empty list. Example: with
        // three orders of which one is scanned, the other two get the reason status and the flag
        // ends false.
        boolean noneScanned = true;
        for (OrderJobStatusDTO order : orders) {
            if (order.isScanned()) {
                noneScanned = false;
            } else {
                order.setStatus(reasonStatus);
            }
        }
        FailedJobReasonEvent event = new FailedJobReasonEvent();
        event.setLists(orders);
        event.setSignatureDTO((OrderSignatureDTO) args.getSerializable("signatureDTO"));
        event.setFromCompletedPage(false);
        event.setPickup(args.getBoolean("is_picked_failed"));
        // true marks the whole job as failed; false means some orders were scanned and the job is
        // partly done.
        event.setHasFailed(noneScanned);
        // Posted before dismissing, while the dialog is still attached.
        EventBus.getDefault().post(event);
        dismiss();
        // requireActivity still works after dismiss, because dismiss commits its removal
        // asynchronously and the fragment is still attached at this point.
        if (args.getBoolean("closeActivity")) requireActivity().finish();
    }
}
