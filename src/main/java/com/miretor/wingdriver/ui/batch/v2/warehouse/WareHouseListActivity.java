/*
 * Lets the user pick a warehouse for the batch operation named by the OPERATION extra, then opens
 * the scan screen for INBOUND or the driver list for OUTBOUND. Warehouses arrive page by page from
 * WareHouseLoader as the list scrolls. The adapter shows warehouses, while allWarehouses keeps
 * every unfiltered page loaded so far. Typing filters the loaded rows locally; if nothing matches
 * after a short wait, the typed text goes to the server, and its results replace the shown rows
 * but not allWarehouses. Emptying the search box puts allWarehouses back on screen.
 */
package com.miretor.wingdriver.ui.batch.v2.warehouse;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.miretor.wingdriver.ui.BaseActivity2;
import com.miretor.wingdriver.ui.batch.v2.BatchOrderUpdateScanActivity;
import com.miretor.wingdriver.ui.batch.v2.driver.DriverListActivity;
import com.miretor.wingdriver.utility.AuthCallback;
import com.miretor.wingdriver.utility.ToastUtils;
import com.miretor.wingdriver.utility.pagination.EndlessRecyclerViewScrollListener;
import com.thabit.driver.R;

import java.util.ArrayList;
import java.util.List;

public class WareHouseListActivity  extends BaseActivity2 implements AuthCallback {

    @BindView(R.id.recyclerWareHouse)
    RecyclerView recyclerWareHouse;

    @BindView(R.id.editTextSearch)
    EditText editTextSearch;

    @BindView(R.id.progressIndicator)
    ProgressBar progressIndicator;

    /**
     * Decides both the toolbar title and where a tapped warehouse leads; every comparison ignores
     * case.
     */
    String operation = "";

    WareHouseAdapter adapter;
    EndlessRecyclerViewScrollListener scrollListener;

    /**
     * This is the same object the adapter was given, so it has to be changed in place; reassigning
     * the field would leave the adapter on the old list.
     */
    List<WareHouseModel> warehouses = new ArrayList<>();
    /**
     * Holds every row loaded without a search term, kept apart so that an emptied search box can
     * restore them.
     */
    List<WareHouseModel> allWarehouses = new ArrayList<>();

    /**
     * Text for the next server search; it is read when loadWareHouses builds the loader and set
     * back to empty once that load succeeds or fails.
     */
    String searchText = "";


    private void loadWareHouses(int page) {

        progressIndicator.setVisibility(View.VISIBLE);

        // Page 0 starts over: both lists are emptied and the scroll listener's state is reset
        // before the request.
        if(page == 0) {

            if(warehouses != null && allWarehouses != null) {
                warehouses.clear();
                allWarehouses.clear();
            }
            scrollListener.resetState();
        }

        // The loader takes searchText now, so clearing the activity's field in the callbacks does
        // not change the request already sent.
        new WareHouseLoader(this, apiClient, page, searchText) {
            @Override
            protected void onSuccess(List<WareHouseModel> list) throws Exception {
                super.onSuccess(list);

                progressIndicator.setVisibility(View.GONE);

                if(warehouses==null){
                    warehouses=new ArrayList<>();
                }

                // searchText here is the loader's own field, not the activity's
                if(!TextUtils.isEmpty(searchText)){
                    // A search result replaces the rows shown but is kept out of allWarehouses; a
                    // plain page is appended to both lists.
                    warehouses.clear();
                    warehouses.addAll(list);
                }else{
                    warehouses.addAll(list);
                    allWarehouses.addAll(list);
                }

                refreshList();

                // Cleared so that pages loaded later by scrolling are requested without the search
                // term.
                WareHouseListActivity.this.searchText = "";

            }

            @Override
            protected void onException(Exception exception) throws RuntimeException {
                super.onException(exception);

                // Also cleared on failure, so a failed search does not stick to later page
                // requests.
                WareHouseListActivity.this.searchText = "";
                progressIndicator.setVisibility(View.GONE);
            }
        }.execute();

    }

    private void setupRecyclerView(){

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        // Only warehouses is mutated by the load and search code, because this adapter holds that
        // exact list.
        adapter = new WareHouseAdapter(this, warehouses,
                new WareHouseClickListener() {
                    @Override
                    public void onWareHouseClick(WareHouseModel model) {

                        // Example: an OPERATION of "outbound" takes the second branch because case
                        // is ignored, so the driver list opens with the tapped warehouse;
                        // "DISPATCHED" ends at the error toast.
                        if(operation.equalsIgnoreCase("INBOUND")){
                            Intent i = new Intent(WareHouseListActivity.this, BatchOrderUpdateScanActivity.class);
                            i.putExtra("warehouse", model);
                            i.putExtra("OPERATION", "INBOUND");
                            startActivity(i);
                        }else if(operation.equalsIgnoreCase("OUTBOUND")) {
                            Intent i = new Intent(WareHouseListActivity.this, DriverListActivity.class);
                            i.putExtra("warehouse", model);
                            i.putExtra("OPERATION", "OUTBOUND");
                            startActivity(i);
                        }else {
                            ToastUtils.showError(WareHouseListActivity.this, getString(R.string.error));
                        }

                    }
                }

        );

        recyclerWareHouse.setAdapter(adapter);
        recyclerWareHouse.setLayoutManager(layoutManager);

        // Each page number the scroll listener asks for goes straight to loadWareHouses, so
        // scrolling and the initial page-0 load share one path.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page , int totalItemsCount , RecyclerView recyclerView )
            {
                loadWareHouses(page);
            }
        };

        recyclerWareHouse.addOnScrollListener(scrollListener);

        // The first load starts only after scrollListener is assigned, because page 0 calls
        // resetState on it.
        loadWareHouses(0);

    }

    private void setupSearch() {

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Every keystroke posts its own delayed check, so fast typing can queue several of
                // them.
                try {

                    // An empty box restores every loaded page before filtering, which also
                    // replaces any server search result on screen.
                    if (TextUtils.isEmpty(editTextSearch.getText().toString())) {
                        warehouses.clear();
                        warehouses.addAll(allWarehouses);
                        refreshList();
                    }

                    // Filter.filter runs asynchronously, so the item count is not final right
                    // after this call.
                    adapter.getFilter().filter(editTextSearch.getText()
                            .toString());

                    // When the local filter finds nothing, search on the server instead
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The 600 ms delay gives the filter time to publish. If no row matches
                            // then, the text becomes the server query and the filter is cleared so
                            // the adapter shows warehouses again. loadWareHouses is then called
                            // with page 10, not 0, so the lists are not cleared first; onSuccess
                            // then replaces the rows with the search result.
                            if (adapter.getItemCount() == 0) {
                                searchText = editTextSearch.getText().toString();
                                adapter.getFilter().filter("");
                                loadWareHouses(10);
                            }

                        }
                    }, 600);

                } catch (NullPointerException e) {
                }

            }
        });


    }

    private void refreshList() {
        try {
            // A missing adapter is built on demand, which also starts a fresh page-0 load.
            if (adapter == null) {
                setupRecyclerView();
            }
            adapter.notifyDataSetChanged();

        } catch (NullPointerException e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ware_house);

        ButterKnife.bind(this);

        try {
            // A NullPointerException from the lookup leaves operation as the empty string.
            operation = getExtraString("OPERATION");
        }catch (NullPointerException e) {}


        Toolbar toolbar = findViewById(R.id.screen_default_toolbar);

        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            // Known operations map to string resources; any other value, including the empty
            // string, is shown as the title unchanged.
            actionBar.setTitle(
                    operation.equalsIgnoreCase("INBOUND")? getString(R.string.btn_in_sorting) :
                            operation.equalsIgnoreCase("OUTBOUND")? getString(R.string.status_in_transit) :
                                    operation.equalsIgnoreCase("DISPATCHED")? getString(R.string.btn_dispatch):
                                            operation);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_icon);

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(
                    androidx.core.content.ContextCompat.getColor(this, R.color.white));
        }

        // The recycler view is set up before the search watcher because the watcher uses adapter.
        setupRecyclerView();
        setupSearch();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the menu is shown with whatever the base class
        // added.
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {

            // The toolbar's up arrow only finishes this screen, going back to whatever started it.
            case android.R.id.home: {

                finish();
                return true;

            }

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }



    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }
}
