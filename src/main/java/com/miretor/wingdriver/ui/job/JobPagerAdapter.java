/*
 * Supplies the five pages of a ViewPager, each an OrderListFragment with its own filter, and takes
 * their titles from TITLES. getItem builds a page only when the pager has none for that position.
 * instantiateItem records whichever fragment the pager uses, new or restored, in pages, and
 * getFragment hands it to callers.
 */
package com.miretor.wingdriver.ui.job;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.data.OrderType;
import com.thabit.driver.R;

/**
 * The pages of the driver's home: orders to pick up, orders to deliver, jobs, new orders and
 * completed orders.
 */
public class JobPagerAdapter extends FragmentPagerAdapter {

    /**
     * Index i is the title of the page getItem builds for position i. The page count comes from
     * this array, so a new tab needs an entry here and a case below.
     */
    private static final int[] TITLES = {R.string.tab_pickups, R.string.tab_deliveries, R.string.tab_jobs,
            R.string.tab_new, R.string.tab_completed};

    private final Context context;
    private final Fragment[] pages = new Fragment[TITLES.length];

    public JobPagerAdapter(Context context, FragmentManager fm) {
        // Only the visible page is resumed; the others go no further than started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return OrderListFragment.newInstance(0, OrderType.ORDER,
                        OrderStatus.ACCEPTED, OrderStatus.ON_PICK_UP, OrderStatus.ARRIVED);
            case 1:
                return OrderListFragment.newInstance(0, OrderType.ORDER,
                        OrderStatus.PICKED_UP, OrderStatus.DISPATCHED, OrderStatus.IN_TRANSIT,
                        OrderStatus.IN_SORTING_FACILITY, OrderStatus.OUT_FOR_DELIVERY,
                        OrderStatus.ARRIVED_TO_DELIVERY_ADDRESS);
            case 2:
                return OrderListFragment.newInstance(0, OrderType.JOB);
            case 3:
                return OrderListFragment.newOrders();
            // Position 4, and any position past the last case.
            default:
                return OrderListFragment.completedOrders();
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Recorded here rather than in getItem because, after a restore, the pager reuses the
        // existing fragment without calling getItem.
        Fragment page = (Fragment) super.instantiateItem(container, position);
        pages[position] = page;
        return page;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(TITLES[position]);
    }

    /**
     * The page made for the position, or null while the pager has not made it.
     */
    public Fragment getFragment(int position) {
        // Throws ArrayIndexOutOfBoundsException for a position outside 0 to 4.
        return pages[position];
    }
}
