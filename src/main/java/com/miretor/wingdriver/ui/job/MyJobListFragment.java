/*
 * Hosts the driver's job list as swipeable tabs and shows three kinds of status over it.
 * onViewCreated builds a JobPagerAdapter, attaches it to the ViewPager and a scrollable TabLayout,
 * and registers this fragment with EventBus and two broadcast receivers. NetworkStateChanged
 * events drive an indefinite no-internet snackbar, sync broadcasts drive a second snackbar with a
 * spinner, and TransferEvent results fill a colored banner. onDestroyView must undo every
 * registration made in onViewCreated. Unless the activity is already destroyed, it then gathers
 * the page fragments that the manager still holds into one transaction.
 */
package com.miretor.wingdriver.ui.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.miretor.wingdriver.NetworkStateReceiver;
import com.miretor.wingdriver.data.NetworkStateChanged;
import com.miretor.wingdriver.data.TransferEvent;
import com.miretor.wingdriver.ui.BaseFragment;
import com.miretor.wingdriver.ui.transfer.TransferOrdersActivity;
import com.miretor.wingdriver.utility.TabPagerLinker;
import com.miretor.wingdriver.utility.ViewUtils;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.thabit.driver.R;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyJobListFragment extends BaseFragment {
    private TabLayout tabs;
    private ViewPager pager;
    private JobPagerAdapter adapter;
    private CoordinatorLayout coordinatorLayout;
    private Snackbar snackbar;
    private NetworkStateReceiver networkStateReceiver;
    private LinearLayout transferLayout;
    /**
     * transferSuccess holds the text built from the last TransferEvent, and dismissButton hides
     * the banner again through hideTransferLayout.
     */
    private TextView transferSuccess,dismissButton;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.jobs_list_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.my_job_list_view, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        // Each teardown step has its own try so that one failure does not skip the rest. For
        // example, unregistering a receiver that was never registered throws, but the steps after
        // it still run.
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            getActivity().unregisterReceiver(mSyncHandleMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The field is nulled after unregistering, so a later pass skips this step. The sync
        // receiver has no such guard and relies on its catch block instead.
        if (networkStateReceiver != null) {
            try {
                getActivity().unregisterReceiver(networkStateReceiver);
                networkStateReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // isDestroyed exists only from API 17. On older devices the check is skipped and the
        // transaction is always attempted. On a destroyed activity the method returns early, right
        // after super.onDestroyView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getActivity().isDestroyed()) {
            super.onDestroyView();
            return;
        }

        // The adapter was built with getActivity().getSupportFragmentManager(), and each page it
        // created is looked up here by its tag in this fragment's manager.
        FragmentManager fm = getFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();

        // Pages 0 to 4 are handled identically. A page is added to trans only if the adapter has
        // created it and fm can still find it by tag, so an absent page is skipped. adapter is
        // dereferenced without a null check, so onViewCreated must have run.
        Fragment page0 = adapter.getFragment(0);
        if (page0 != null) {
            Fragment fragment0 = fm.findFragmentByTag(page0.getTag());
            if (fragment0 != null)
                trans.remove(fragment0);
        }

        Fragment page1 = adapter.getFragment(1);
        if (page1 != null) {
            Fragment fragment1 = fm.findFragmentByTag(page1.getTag());
            if (fragment1 != null)
                trans.remove(fragment1);
        }

        Fragment page2 = adapter.getFragment(2);
        if (page2 != null) {
            Fragment fragment2 = fm.findFragmentByTag(page2.getTag());
            if (fragment2 != null)
                trans.remove(fragment2);
        }

        Fragment page3 = adapter.getFragment(3);
        if (page3 != null) {
            Fragment fragment3 = fm.findFragmentByTag(page3.getTag());
            if (fragment3 != null)
                trans.remove(fragment3);
        }

        Fragment page4 = adapter.getFragment(4);
        if (page4 != null) {
            Fragment fragment4 = fm.findFragmentByTag(page4.getTag());
            if (fragment4 != null)
                trans.remove(fragment4);
        }
        // A failure when finishing the transaction is only logged, so super.onDestroyView still
        // runs.
        try {
            trans.commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }


    /**
     * MAIN thread mode is required because this touches views. The snackbar is created once per
     * view, on the first disconnect event, with LENGTH_INDEFINITE, and then reused. A connected
     * event before any disconnect does nothing, because snackbar is still null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetworkStateChanged networkStateChanged) {
        if (networkStateChanged.isInternetConnected()) {
            if (snackbar != null) {
                snackbar.dismiss();
            }
        } else {
            if (snackbar == null) {
                snackbar = Snackbar.make(coordinatorLayout, R.string.no_internet_con, BaseTransientBottomBar.LENGTH_INDEFINITE);
            }
            snackbar.show();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false, leaving the item unhandled, while isReady reports the fragment is not
        // ready.
        if (!isReady())
            return false;
        switch (item.getItemId()) {
            case R.id.action_transfer:
                Intent jobIntent = new Intent(getActivity(), TransferOrdersActivity.class);
                getActivity().startActivity(jobIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this call onCreateOptionsMenu would not be invoked, and the transfer action
        // would not appear.
        this.setHasOptionsMenu(true);

        coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        // A snackbar made on an earlier view of this fragment would show on that dead layout.
        snackbar = null;
        // Must be paired with the EventBus call in onDestroyView. The two @Subscribe methods
        // receive events only between the two calls.
        EventBus.getDefault().register(this);

        // adapter is created here and nowhere else, and onDestroyView later reads pages 0 to 4
        // from it.
        adapter = new JobPagerAdapter(getActivity(), getActivity().getSupportFragmentManager());

        pager = view.findViewById(R.id.fragment_home_view_pager);
        pager.setAdapter(adapter);

        tabs = view.findViewById(R.id.fragment_home_pager_sliding_tab);
        tabs.setupWithViewPager(pager);
        tabs.setTabGravity(TabLayout.GRAVITY_FILL);
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);

        //init transfer section
        transferLayout = view.findViewById(R.id.transferLayout);
        transferSuccess = view.findViewById(R.id.transferOrders);
        dismissButton = view.findViewById(R.id.dismissButton);
        dismissButton.setOnClickListener(v -> hideTransferLayout(v));
        // The transfer banner starts hidden and becomes visible only when a TransferEvent arrives.
        ViewUtils.setGone(transferLayout, true);

        TabPagerLinker linker = new TabPagerLinker(tabs, pager);
        linker.link(true);

        // The fragment does not read this receiver directly. It reacts to connectivity only
        // through NetworkStateChanged events on EventBus.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkStateReceiver = new NetworkStateReceiver();
        getActivity().registerReceiver(networkStateReceiver, filter);

        // Broadcasts for this action must carry a "status" extra, which mSyncHandleMessageReceiver
        // reads.
        getActivity().registerReceiver(mSyncHandleMessageReceiver,
                new IntentFilter("com.miretor.wingdriver.sync"));
    }

    private void hideTransferLayout(View view) {
        ViewUtils.setGone(transferLayout, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TransferEvent event) {
        // The event's fields carry the result: getOrderCount is the order count, getResult is the success
        // flag, and getName is the destination. For example, a count of 3 and a destination name fill the
        // two placeholders of transferred_orders_succes as "3" and that name, on the price_color
        // background.
        if (event != null) {
            ViewUtils.setGone(transferLayout, false);
            Integer orderCount = event.getOrderCount();
            Boolean hasSuccess = event.getResult();
            String destination = event.getName();
            if (hasSuccess) {
                transferSuccess.setText(String.format(getString(R.string.transferred_orders_succes),
                        String.valueOf(orderCount),
                        destination));
                // requireNonNull throws if the fragment is detached when the event arrives.
                transferLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.price_color));
            } else {
                transferSuccess.setText("Selected orders don`t transferred");
                transferLayout.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(getContext()), R.color.material_red_400));
            }
        }
    }

    // Shows a snackbar with a progress indicator while a sync is running
    private final BroadcastReceiver mSyncHandleMessageReceiver =
            new BroadcastReceiver() {
                // Belongs to the receiver instance and is built on the first "start" on each view
                // of the fragment (syncLayout). Later starts reuse it, so the ProgressBar is added
                // only once.
                public Snackbar syncSnackbar;
                private CoordinatorLayout syncLayout;

                @Override
                public void onReceive(Context context, Intent intent) {
                    // getExtras() is assumed non-null. Any status other than "start", including a
                    // missing one, takes the else branch.
                    String action = intent.getExtras().getString("status");
                    if ("start".equals(action)) {
                        if (syncSnackbar == null || syncLayout != coordinatorLayout) {
                            syncLayout = coordinatorLayout;
                            syncSnackbar = Snackbar.make(coordinatorLayout, R.string.sync, BaseTransientBottomBar.LENGTH_INDEFINITE);
                            // The ProgressBar is added to the parent of the snackbar_text view
                            // found under syncSnackbar.getView(), so it sits next to the sync text.
                            ViewGroup contentLay = (ViewGroup) syncSnackbar.getView().findViewById(R.id.snackbar_text).getParent();
                            ProgressBar sync = new ProgressBar(context);
                            contentLay.addView(sync);
                        }
                        syncSnackbar.show();
                    } else {
                        if (syncSnackbar != null) {
                            syncSnackbar.dismiss();
                        }
                    }
                }
            };
}
