/*
 * Hub screen for batch work with three buttons, each opening a picker screen with an OPERATION
 * extra: DISPATCHED opens the driver list, and INBOUND or OUTBOUND open the warehouse list. These
 * strings match the ones BatchOrderSubmitActivity compares, ignoring case, to choose its flow and
 * order status. Every creation of this screen also starts a new, empty shared selection in
 * BatchOrderUpdateScanActivity.selectedOrders, so orders picked in an earlier batch do not carry
 * over.
 */
package com.miretor.wingdriver.ui.batch.v2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.batch.v2.driver.DriverListActivity;
import com.miretor.wingdriver.ui.batch.v2.warehouse.WareHouseListActivity;
import com.miretor.wingdriver.utility.AuthCallback;
import com.thabit.driver.R;

import java.util.ArrayList;

public class BatchOperationActivity extends BaseActivity2 implements AuthCallback {

    @BindView(R.id.btnDispatch)
    Button btnDispatch;
    @BindView(R.id.btnOutBound)
    Button btnOutBound;
    @BindView(R.id.btnInBound)
    Button btnInBound;

    public static void launch(Context context) {
        Intent intent = new Intent(context, BatchOperationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_operation);
        // Binding must come after setContentView, because the buttons are looked up in the
        // inflated layout. Without it, the listeners below would be set on null buttons.
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.screen_default_toolbar);
        setSupportActionBar(toolbar);

        // A new list is assigned rather than clearing the old one. A screen whose adapter still
        // holds the old list keeps it, while screens set up later read this one.
        BatchOrderUpdateScanActivity.selectedOrders = new ArrayList<>();
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.batch_operation);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_icon);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            window.setStatusBarColor(androidx.core.content.ContextCompat.getColor(this, R.color.white));
        }

        btnDispatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dispatch needs a driver, so it opens the driver list. The inbound and outbound
                // buttons below open the warehouse list instead.
                startActivity(new Intent(BatchOperationActivity.this, DriverListActivity.class)
                .putExtra("OPERATION","DISPATCHED"));
            }
        });

        btnInBound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BatchOperationActivity.this, WareHouseListActivity.class)
                .putExtra("OPERATION","INBOUND"));
            }
        });

        btnOutBound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BatchOperationActivity.this, WareHouseListActivity.class)
                .putExtra("OPERATION","OUTBOUND"));
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu of its own, so only what the superclass adds
        // appears.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow simply finishes this screen and returns to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }



}
