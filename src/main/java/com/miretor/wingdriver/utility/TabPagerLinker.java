package com.miretor.wingdriver.utility;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Keeps a TabLayout and a ViewPager on the same page: a tapped tab moves the pager, a swiped page
 * selects its tab.
 */
public class TabPagerLinker {

    private final TabLayout tabs;
    private final ViewPager pager;

    public TabPagerLinker(TabLayout tabs, ViewPager pager) {
        this.tabs = tabs;
        this.pager = pager;
    }

    /**
     * Links the two; smoothScroll animates the pager when a tab is tapped.
     */
    public void link(boolean smoothScroll) {
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition(), smoothScroll);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }
}
