/*
 * Shows a paged, searchable list of drivers and opens the batch scan screen for the driver that is
 * tapped. onCreate reads the OPERATION extra, plus a warehouse for OUTBOUND. setupRecycler then
 * wires DriverListAdapter to the shared drivers list and loads offset 0. DriverLoadTask results
 * are added to drivers, and unsearched pages are also added to allDrivers, the copy restored when
 * the search box is cleared. Typing filters the adapter locally; if nothing matches 600 ms later,
 * the text becomes searchQuery for a server load, and every finished load resets searchQuery.
 */
package com.miretor.wingdriver.ui.batch.v2.driver;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.batch.v2.BatchOrderUpdateScanActivity;
import com.miretor.wingdriver.ui.batch.v2.warehouse.WareHouseModel;
import com.miretor.wingdriver.utility.AuthCallback;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.utility.pagination.EndlessRecyclerViewScrollListener;
import com.thabit.driver.R;

import java.util.ArrayList;
import java.util.List;

public class DriverListActivity extends BaseActivity2 implements AuthCallback {


    @BindView(R.id.recyclerDriver)
    RecyclerView recyclerDriver;

    @BindView(R.id.editTextSearch)
    EditText editTextSearch;

    @BindView(R.id.progressIndicator)
    ProgressBar progressIndicator;

    DriverListAdapter adapter;

    EndlessRecyclerViewScrollListener scrollListener;

    /**
     * Decides the toolbar title and whether tapping a driver opens the scan screen.
     */
    String operation = "";

    /**
     * The adapter holds this same list object, so results must be added to it in place for
     * notifyDataSetChanged to show them; allDrivers keeps only results loaded without a search
     * query.
     */
    List<DriverModel> drivers = new ArrayList<>();
    List<DriverModel> allDrivers = new ArrayList<>();

    /**
     * Text sent with the next DriverLoadTask; an empty value asks for an unfiltered page.
     */
    String searchQuery = "";

    /**
     * Read only for OUTBOUND, so it stays null for other operations and is then passed on as null.
     */
    WareHouseModel warehouse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver);
        ButterKnife.bind(this);
        // A NullPointerException anywhere in this block is caught and ignored, so the rest of the
        // screen is still built.
        try {
            operation = getExtraString("OPERATION");

            if ((operation.equalsIgnoreCase("OUTBOUND"))) {
                warehouse = (WareHouseModel) getSerializableParam("warehouse");

                // A missing warehouse only shows an error toast; the screen stays open and the
                // list still loads.
                if(warehouse == null){
                    ToastUtils.showError(this, "Please select warehouse");
                }
            }
        } catch (NullPointerException e) {

        }

        Toolbar toolbar = findViewById(R.id.screen_default_toolbar);
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // Maps INBOUND, OUTBOUND and DISPATCHED to string resources; any other value is shown
            // as its raw text, so an empty operation gives an empty title.
            actionBar.setTitle(operation.equalsIgnoreCase("INBOUND") ? getString(R.string.btn_in_sorting) : (operation.equalsIgnoreCase("OUTBOUND") ? getString(R.string.status_in_transit) : (operation.equalsIgnoreCase("DISPATCHED") ? getString(R.string.btn_dispatch): operation)));

            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_icon);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        }

        // The recycler, adapter and first page load are set up before the search listener is
        // attached.
        setupRecycler();
        setupSearch();
    }

    private void setupSearch() {

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A NullPointerException in here, for example with the adapter not yet built, is
                // swallowed.
                try {

                    // An empty box puts the unsearched pages back into drivers, undoing a server
                    // search that replaced them.
                    if (TextUtils.isEmpty(editTextSearch.getText().toString())) {
                        drivers.clear();
                        drivers.addAll(allDrivers);
                        refreshList();
                    }

                    // The filter also runs for empty text, and that points the adapter back at the
                    // full drivers list.
                    adapter.getFilter().filter(editTextSearch.getText().toString());

                    // Nothing matched locally: search the server with the typed text
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Each keystroke posts its own check, and the check reads the box as
                            // it is 600 ms later, not the text typed at that keystroke.
                            if (adapter.getItemCount() == 0) {
                                searchQuery = editTextSearch.getText().toString();
                                // Clearing the filter makes the adapter draw from drivers again,
                                // so the server results appear when onSuccess adds them.
                                adapter.getFilter().filter("");

                                // Offset 10 is not 0, so the lists are not cleared first.
                                // onSuccess replaces drivers because the task carries the
                                // non-empty query.
                                loadDrivers(10);
                            }
                        }
                    }, 600);

                } catch (NullPointerException e) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }



    /**
     * Builds the adapter over drivers, attaches the endless scroll listener and loads the first
     * page; refreshList also calls this when the adapter is missing.
     */
    private void setupRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        adapter = new DriverListAdapter(this, drivers, new OnDriverClickListener() {
            @Override
            public void onDriverSelected(DriverModel driver) {

                // Only OUTBOUND and DISPATCHED open the scan screen; INBOUND or any other
                // operation shows a generic error toast.
                if (operation.equalsIgnoreCase("OUTBOUND") || operation.equalsIgnoreCase("DISPATCHED")) {
                    Intent batchIntent = new Intent(DriverListActivity.this, BatchOrderUpdateScanActivity.class);
                        // For DISPATCHED, warehouse was never read, so the scan screen receives a
                        // null warehouse extra.
                        batchIntent.putExtra("warehouse", warehouse);
                    batchIntent.putExtra("driverselected", driver);
                    batchIntent.putExtra("OPERATION", operation);

                    startActivity(batchIntent);
                } else {
                    ToastUtils.showError(DriverListActivity.this, getString(R.string.error));
                }
            }
        });

        recyclerDriver.setAdapter(adapter);
        recyclerDriver.setLayoutManager(layoutManager);

        // The page number from the listener is passed straight through as the offset.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                loadDrivers(page);
            }
        };

        recyclerDriver.addOnScrollListener(scrollListener);

        loadDrivers(0);
    }

    /**
     * Shows the spinner, starts a DriverLoadTask with the current searchQuery and merges its
     * result in onSuccess; offset 0 means the list starts over.
     */
    private void loadDrivers(int offset) {
        progressIndicator.setVisibility(View.VISIBLE);


        if (offset == 0) {
            if (drivers != null && allDrivers != null) {
                drivers.clear();
                allDrivers.clear();
            }
            // resetState lets the endless listener request pages from the start again once the
            // lists have been emptied.
            scrollListener.resetState();
        }


        // The anonymous subclass reads and writes the activity's lists and searchQuery; apiClient
        // is passed in as the UserService.
        DriverLoadTask loadTask = new DriverLoadTask(this, apiClient, offset, searchQuery) {
            @Override
            protected void onSuccess(List<DriverModel> driverModels) throws Exception {
                super.onSuccess(driverModels);

                progressIndicator.setVisibility(View.GONE);

                if (drivers == null) {
                    drivers = new ArrayList<>();
                }

                // A search result replaces the visible list and is kept out of allDrivers.
                // Clearing the search box therefore brings back only the unsearched pages.
                // query here is the task's own field, not the activity's searchQuery.
                if (!TextUtils.isEmpty(query)) {
                    drivers.clear();
                    drivers.addAll(driverModels);
                } else {
                    drivers.addAll(driverModels);
                    allDrivers.addAll(driverModels);
                }

                refreshList();

                // Reset after every completed load, so later scroll pages fetch unsearched data.
                searchQuery = "";
            }


            @Override
            protected void onException(Exception ex) throws RuntimeException {
                super.onException(ex);

                // Also reset on failure, so a failed search query is not reused by later page
                // loads.
                searchQuery = "";
                progressIndicator.setVisibility(View.GONE);

            }
        };

        loadTask.execute();
    }

    private void refreshList() {
        try {

            if (adapter == null) {
                // Rebuilding the recycler here also starts a new offset-0 load.
                setupRecycler();
            }

            adapter.notifyDataSetChanged();

        } catch (NullPointerException e) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated; returning true still lets the menu be shown.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes this screen.
            case android.R.id.home:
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
