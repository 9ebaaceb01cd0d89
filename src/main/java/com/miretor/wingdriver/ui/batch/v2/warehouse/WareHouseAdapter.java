/*
 * Shows warehouses in a RecyclerView, one row each with name and address, and narrows the rows
 * through its Filter by a case-insensitive match on the name. At first the adapter shows the
 * caller's own list object, so rows the caller adds appear after notifyDataSetChanged. A non-empty
 * search swaps in a new list of matches, and an empty search points back to the caller's list. A
 * tap on a row passes that row's model to the WareHouseClickListener.
 */
package com.miretor.wingdriver.ui.batch.v2.warehouse;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.thabit.driver.R;

import java.util.ArrayList;
import java.util.List;

public class WareHouseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private Context _context;
    private List<WareHouseModel> data;
    /**
     * Rows are read from this list, not from data; it is the same object as data until a non-empty
     * filter result replaces it.
     */
    private List<WareHouseModel> filteredData;
    private WareHouseFilter mFilter = new WareHouseFilter();
    private final int typeColor;
    private LayoutInflater inflater;
    WareHouseClickListener listener;

    public WareHouseAdapter(final Context context, final List<WareHouseModel> data, final WareHouseClickListener listener) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.filteredData = data;
        this._context = context;
        this.listener = listener;
        typeColor = androidx.core.content.ContextCompat.getColor(context, R.color.text_default);
    }


    @Override
    public int getItemCount() {
        // A null filteredData shows as an empty list rather than throwing.
        return filteredData != null ? filteredData.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final WareHouseModel model = filteredData.get(position);

        WareHouseViewHolder wareHouseViewHolder = (WareHouseViewHolder) holder;
        wareHouseViewHolder.txtName.setText(model.getName());
        wareHouseViewHolder.txtAddress.setText(model.getAddress());
        // The listener is set again on every bind because holders are recycled, so a reused row
        // reports the model now at its position, not the one it first showed.
        wareHouseViewHolder.llWareHouse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onWareHouseClick(model);
            }
        });

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new WareHouseViewHolder(inflater.inflate(R.layout.list_item_warehouse, parent, false));

    }


    public class WareHouseViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtName;
        private final TextView txtAddress;
        private final RelativeLayout llWareHouse;

        public WareHouseViewHolder(View view) {

            super(view);
            txtName = view.findViewById(R.id.txtName);
            txtAddress = view.findViewById(R.id.txtAddress);
            llWareHouse = view.findViewById(R.id.llWareHouse);
        }

    }

    /**
     * Android runs performFiltering on a worker thread and publishResults on the main thread, so
     * only publishResults assigns filteredData.
     */
    private class WareHouseFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            try {
                // A null constraint throws here, before the empty check, and the catch below turns
                // that into a null result.
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                final List<WareHouseModel> list = data;

                int count = list.size();
                final ArrayList<WareHouseModel> newList = new ArrayList<WareHouseModel>(count);

                WareHouseModel warehouse;

                // An empty query returns the full list itself, not a copy, so later changes to
                // that list stay visible.
                if (TextUtils.isEmpty(constraint)) {
                    results.values = WareHouseAdapter.this.data;
                    results.count = WareHouseAdapter.this.data.size();
                } else {
                    for (int i = 0; i < count; i++) {

                        warehouse = list.get(i);

                        // Matching is a substring test on the lowercased name: the query "hub"
                        // keeps "North Hub" and "Hubway" but drops "Depot".
                        if (warehouse.getName().toLowerCase().contains(filterString.toLowerCase())) {
                            newList.add(warehouse);
                        }

                    }
                    results.values = newList;
                    results.count = newList.size();
                }
                return results;
            } catch (NullPointerException  | IndexOutOfBoundsException e) {
                // With a null result, publishResults throws on results.values and catches it, so
                // the rows on screen stay as they were.
                return null;
            }

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                filteredData = (List<WareHouseModel>) results.values;
                notifyDataSetChanged();
            } catch (NullPointerException e) {
            }
        }

    }

}
