/*
 * Screen showing a single list of the driver's jobs. On first creation it puts an
 * OrderListFragment for type JOB, tab 0 and no status filter into the content area, and that
 * fragment loads the jobs and opens them.
 */
package com.miretor.wingdriver.ui.job;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;


import com.miretor.wingdriver.data.OrderType;
import com.miretor.wingdriver.ui.BaseActivity2;
import com.thabit.driver.R;

/**
 * The driver's open jobs; a job opens its screen.
 */
public class JobListActivity extends BaseActivity2 {

    public static void start(Context context) {
        context.startActivity(new Intent(context, JobListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.menu_jobs);
        // Only when there is no saved state: after recreation the fragment manager brings back the
        // earlier fragment, and a second replace would swap it for a fresh one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, OrderListFragment.newInstance(0, OrderType.JOB))
                    .commit();
        }
    }
}
