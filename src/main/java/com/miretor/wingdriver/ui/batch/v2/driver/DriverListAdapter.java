/*
 * Displays DriverModel rows in a RecyclerView and filters them by name for the search box. data is
 * the caller's own list, and filteredData, which the rows are drawn from, starts as that same
 * list. DriverFilter builds a new list from data for a non-empty constraint, or returns data
 * itself for an empty one. publishResults then swaps filteredData and redraws. Tapping a row
 * passes its driver to the OnDriverClickListener.
 */
package com.miretor.wingdriver.ui.batch.v2.driver;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miretor.wingdriver.data.DutyStatuses;
import com.thabit.driver.R;

import java.util.ArrayList;
import java.util.List;

public class DriverListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private LayoutInflater inflater;
    /**
     * data is the caller's list, not a copy, so items the caller adds appear whenever filteredData
     * still points at it.
     */
    private List<DriverModel> data, filteredData;
    private final int typeColor;

    private Context _context;

    private DriverFilter mFilter = new DriverFilter();
    OnDriverClickListener clickListener;

    public DriverListAdapter(Context context, List<DriverModel> data, OnDriverClickListener clickListener) {
        inflater = LayoutInflater.from(context);
        this.data = data;

        // Sharing the reference means the full list shows before any filter has run.
        this.filteredData = data;

        this._context = context;

        this.clickListener = clickListener;

        typeColor = ContextCompat.getColor(context, R.color.text_default);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_driver, parent, false);

        return new DriverViewHolder(view);
    }

    /**
     * Any value other than ON_DUTY or ON_BREAK, null included, shows the off-duty text, because
     * equals is called on the constant.
     */
    private void bindDutyStatus(DutyStatuses dutyStatuses, TextView txtDutyStatus) {
        if (DutyStatuses.ON_DUTY.equals(dutyStatuses)) {
            txtDutyStatus.setText(R.string.duty_on_status);
        } else if (DutyStatuses.ON_BREAK.equals(dutyStatuses)) {
            txtDutyStatus.setText(R.string.break_on_status);
        } else {
            txtDutyStatus.setText(R.string.duty_off_status);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DriverViewHolder itemHolder = (DriverViewHolder) holder;

        // position indexes filteredData, the same list getItemCount measures.
        final DriverModel driver = filteredData.get(position);

        itemHolder.txtDriverName.setText(driver.getName());

        itemHolder.txtDesc.setText(driver.getEmail());
        itemHolder.txtSupplier.setText(driver.getSupplierName());


        // If the status lookup or binding throws a NullPointerException, the status text is simply
        // not set for this row.
        try {
            bindDutyStatus(DutyStatuses.get(driver.getDutyStatus()), itemHolder.txtDutyStatus);

        } catch (NullPointerException ignore) {
        }


        // The listener captures this row's driver, so a recycled view gets a new listener each
        // time it is bound.
        itemHolder.rlDriverItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                clickListener.onDriverSelected(driver);

            }
        });


    }

    @Override
    public int getItemCount() {
        // The null check keeps the count at zero if filteredData is ever null.
        return filteredData != null ? filteredData.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class DriverFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            try {

                // Matching is a case-insensitive substring test on the name only, so the
                // constraint "OH" matches any name containing "oh".
                final String lc = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();

                List<DriverModel> originalData = 		data;

                final int count = originalData.size();
                final ArrayList<DriverModel> filtered = new ArrayList<>(count);
                DriverModel driver;

                // An empty constraint returns data itself rather than a copy, so the adapter
                // follows the live list again.
                if (TextUtils.isEmpty(constraint)) {
                    result.values = data;
                    result.count = data.size();
                } else {
                    for (int i = 0; i < count; i++) {

                        driver = originalData.get(i);

                        // A null name raises a NullPointerException, which is caught below, and
                        // this pass then returns null.
                        String name = driver.getName();

                        if (name.toLowerCase().contains(lc.toLowerCase())) {
                            filtered.add(driver);
                        }

                    }

                    result.values = filtered;
                    result.count = filtered.size();
                }

                return result;
            }
            catch(NullPointerException | IndexOutOfBoundsException e){
            }
            // Reached only after a caught exception.
            return null;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try{

                // results.values is data or the new filtered list; if results itself is null, the
                // exception is caught and the previous rows stay.
                filteredData = (List<DriverModel>) results.values;
                notifyDataSetChanged();

            }
            catch(NullPointerException ignore){
            }
        }
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    public class DriverViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtDriverName, txtDutyStatus, txtDesc, txtSupplier;
        private final RelativeLayout rlDriverItem;

        public DriverViewHolder(View itemView) {
            super(itemView);
            txtDriverName = itemView.findViewById(R.id.txtDriverName);
            txtDutyStatus = itemView.findViewById(R.id.txtDutyStatus);
            txtDesc = itemView.findViewById(R.id.txtDesc);
            txtSupplier = itemView.findViewById(R.id.txtSupplier);

            rlDriverItem = itemView.findViewById(R.id.rlDriverItem);
        }
    }

}
