/*
 * Shows one server-filtered list of the driver's orders or jobs. newInstance stores tab, type and
 * statuses in the arguments, the shortcut factories pick fixed filters, and load reads them back
 * for every request. Once the view exists the fragment registers with EventBus and loads once;
 * each JobRefresh or RefreshEvent reloads, and onDestroyView unregisters. Results replace the
 * contents of orders, which OrderAdapter renders, and a tap opens the job or order screen
 * according to the stored type.
 */
package com.miretor.wingdriver.ui.job;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miretor.wingdriver.data.JobRefresh;
import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.data.OrderType;
import com.miretor.wingdriver.data.RefreshEvent;
import com.miretor.wingdriver.data.client.PageIterator;
import com.miretor.wingdriver.db.model.OrderItem;
import com.miretor.wingdriver.ui.BaseFragment;
import com.miretor.wingdriver.ui.order.OrderItemActivity;
import com.miretor.wingdriver.utility.AccountTask;
import com.miretor.wingdriver.utility.PermissionUtils;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.utility.ViewUtils;
import com.thabit.driver.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One list of the driver's orders or jobs, as the server filters them: by list tab (4 is the
 * completed list), statuses and type. It reloads when a job or order changed. A job opens the
 * job screen, an order the order screen.
 */
public class OrderListFragment extends BaseFragment {

    /**
     * Passed as the last argument of getOrders. Only the items of the returned page are shown; the
     * iterator is never advanced.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * Kept by the fragment across view recreation. load clears and refills it, and the adapter
     * reads it by position.
     */
    private final List<OrderItem> orders = new ArrayList<>();
    private RecyclerView list;
    private TextView empty;
    private View progress;

    /**
     * The new orders assigned to the driver.
     */
    public static OrderListFragment newOrders() {
        // Tab 0 with only these three statuses.
        return newInstance(0, OrderType.ORDER, OrderStatus.NEW_ORDER, OrderStatus.ASSIGNED_TO_COURIER, OrderStatus.UNASSIGNED);
    }

    /**
     * The driver's finished orders.
     */
    public static OrderListFragment completedOrders() {
        // Tab 4 with no status filter, so the selection rests on the tab alone.
        return newInstance(4, OrderType.ORDER);
    }

    /**
     * The orders that failed delivery or went back to the sender.
     */
    public static OrderListFragment returnedOrders() {
        return newInstance(0, OrderType.ORDER, OrderStatus.DELIVER_FAILED, OrderStatus.DELIVERY_REJECTED, OrderStatus.RETURNED_TO_ORIGIN);
    }

    /**
     * statuses may be empty, as for jobs and the completed list. The varargs are copied into an
     * ArrayList because putSerializable needs a Serializable type and List is not declared one.
     */
    public static OrderListFragment newInstance(int tab, OrderType type, OrderStatus... statuses) {
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        args.putSerializable("type", type);
        args.putSerializable("statuses", new ArrayList<>(Arrays.asList(statuses)));
        OrderListFragment fragment = new OrderListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        list = view.findViewById(R.id.order_list);
        empty = view.findViewById(R.id.order_list_empty);
        progress = view.findViewById(R.id.order_list_progress);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // One adapter for the view's lifetime; it reads orders directly, so a refill only needs
        // notifyDataSetChanged.
        list.setAdapter(new OrderAdapter());
        // Registration follows the view: it happens here and is undone in onDestroyView. EventBus
        // throws if one object registers twice, so the two calls must stay paired.
        EventBus.getDefault().register(this);
        // The first load; later loads come only from the two events below.
        load();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * Delivered on the main thread, so load can change the progress view directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJobRefresh(JobRefresh event) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(RefreshEvent event) {
        load();
    }

    private void load() {
        // The arguments are read on every load, so the filters set by newInstance still apply
        // after the fragment is recreated.
        Bundle args = requireArguments();
        List<OrderStatus> statuses = (List<OrderStatus>) args.getSerializable("statuses");
        // getOrders takes a list of types; this list holds just the one stored type.
        List<OrderType> types = Collections.singletonList((OrderType) args.getSerializable("type"));
        // Shows the spinner; onFinally hides it after both success and failure.
        ViewUtils.setGone(progress, false);
        new AccountTask<PageIterator<OrderItem>>(requireActivity()) {
            @Override
            protected PageIterator<OrderItem> runInBackground(Account account) throws Exception {
                return apiClient.getOrders(0, args.getInt("tab"), statuses, types, PAGE_SIZE);
            }

            @Override
            protected void onSuccess(PageIterator<OrderItem> page) {
                // The request can finish after the view is gone, and then nothing is updated.
                if (getView() == null) return;
                orders.clear();
                // A null page or item list leaves orders empty, which then shows the empty text.
                if (page != null && page.getItems() != null) orders.addAll(page.getItems());
                list.getAdapter().notifyDataSetChanged();
                // The empty text is hidden when at least one order came back: three orders hide
                // it, zero show it.
                ViewUtils.setGone(empty, !orders.isEmpty());
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // Only while attached, since requireContext throws otherwise.
                if (isAdded()) ToastUtils.showMessage(requireContext(), R.string.no_internet_con);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                ViewUtils.setGone(progress, true);
            }
        }.execute();
    }

    private void open(OrderItem item) {
        // The type read back from the arguments is the enum constant itself, so == is an identity
        // check against OrderType.JOB.
        if (requireArguments().getSerializable("type") == OrderType.JOB) {
            startActivity(new Intent(getActivity(), JobItemActivity.class).putExtra("order", item));
        } else {
            startActivity(new Intent(getActivity(), OrderItemActivity.class).putExtra("order", item));
        }
    }

    private class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.Holder> {

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.order_item_card_view, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            OrderItem item = orders.get(position);
            holder.number.setText(item.getOrderNumber());
            holder.service.setText(item.getPackageItem() == null ? "" : item.getPackageItem().getName());
            // Blank unless both amount and currency exist. Otherwise it is the formatted amount, a
            // space and the currency code; for example amount 25 with code USD gives
            // formatAmount(25) followed by " USD".
            holder.price.setText(item.getAmount() == null || item.getCurrency() == null ? ""
                    : PermissionUtils.formatAmount(item.getAmount()) + " " + item.getCurrency().getCode());
            holder.status.setText(OrderStatus.getName(getContext(), item.getStatus()));
            // Set on every bind, so a recycled holder opens the order it now shows.
            holder.itemView.setOnClickListener(v -> open(item));
        }

        @Override
        public int getItemCount() {
            return orders.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final TextView number;
            final TextView service;
            final TextView price;
            final TextView status;

            /**
             * The views are looked up once per holder and reused on each bind.
             */
            Holder(View itemView) {
                super(itemView);
                number = itemView.findViewById(R.id.tvOrderNumber);
                service = itemView.findViewById(R.id.tvService);
                price = itemView.findViewById(R.id.tvPrice);
                status = itemView.findViewById(R.id.tvStatusName);
            }
        }
    }
}
