/*
 * RecyclerView adapter that builds and shows the list of orders scanned in a batch, with per-order
 * counts of scanned and expected barcodes. scanItem is the entry point. It looks up the stored
 * order by the scanned number, then either adds a new row or raises the scanned count of an
 * existing one, and refreshes the list when it accepts the scan. The multibox setting chooses
 * between two paths: with it, each barcode of the order is tracked as a BarcodeScanned flag;
 * without it, only the count is raised. orderNumbers holds the numbers added by scanItem and is
 * the duplicate check, while data is appended to and drives binding.
 */
package com.miretor.wingdriver.ui.batch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.miretor.wingdriver.data.BarcodeScanned;
import com.miretor.wingdriver.data.OrderNumberItem;
import com.miretor.wingdriver.db.model.AbstractOrderItem;
import com.miretor.wingdriver.db.model.BarcodeItem;
import com.miretor.wingdriver.db.model.OrderItem;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.ToastUtils;
import com.thabit.driver.R;

import java.util.ArrayList;
import java.util.List;

public class OrderNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Default text colour, applied to the name of rows whose updated flag is true.
     */
    private final int typeColor;
    /**
     * Shared with the caller and returned by getData; scanItem appends to it and edits its items
     * in place.
     */
    private final List<OrderNumberItem> data;
    private LayoutInflater inflater;
    private Context _context;
    /**
     * Order numbers accepted by scanItem, newest at index 0. contains matches them
     * case-sensitively, while indexOfOrderNumber matches ignoring case.
     */
    private final List<String> orderNumbers = new ArrayList<>();

    public OrderNumberAdapter(Context context, List<OrderNumberItem> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        _context = context;
        typeColor = ContextCompat.getColor(context, R.color.text_default);
    }

    /**
     * Returns the position of the given order number in the list, or -1 if it is not there.
     */
    private int indexOfOrderNumber(String orderNumber) {
        // The first match wins, so with duplicate numbers the earliest row is returned.
        for (int counter = 0; counter < data.size(); counter++) {
            if (data.get(counter).getNumber().equalsIgnoreCase(orderNumber)) {
                return counter;
            }
        }
        return -1;
    }

    /**
     * Returns true when the scan is taken, as a new row or a count change, and false when it is
     * rejected. The order must exist in the database, since its piece count and barcodes are read
     * directly from orderItem.
     */
    public boolean scanItem(OrderNumberItem item, Activity activity) {
        OrderItem orderItem = AbstractOrderItem.getByIdBarcode(item.number);
        if (AppPreferences.getSettings().getMultiboxEnable()) {
            if (orderNumbers.contains(item.number)) {
                // A repeated scan counts only for orders with more than one piece; a single-piece
                // order seen again returns false without a refresh.
                if (orderItem.getPiece_count() > 1) {
                    int orderItemIndex = indexOfOrderNumber(item.number);
                    List<BarcodeScanned> listScannedBarcodes;
                    try {
                        // A -1 index raises IndexOutOfBoundsException and a row without barcodes
                        // raises NullPointerException; both reject the scan.
                        listScannedBarcodes = data.get(orderItemIndex).getBarcodes();
                    } catch (IndexOutOfBoundsException | NullPointerException nE) {
                        return false;
                    }

                    // The count is rebuilt each time: the matching barcode is flagged, then every
                    // flagged entry is counted. Example: barcodes A, B, C with A already flagged
                    // and B just scanned gives 2, and rescanning B keeps 2.
                    int totalScannedBarcode = 0;
                    for (int barcodeIndex = 0; barcodeIndex < listScannedBarcodes.size(); barcodeIndex++) {
                        if (listScannedBarcodes.get(barcodeIndex).getBarcodeNumber().equalsIgnoreCase(item.barcodeNumber)) {
                            listScannedBarcodes.get(barcodeIndex).setScanned(true);
                        }
                        if (listScannedBarcodes.get(barcodeIndex).isScanned()) {
                            totalScannedBarcode++;
                            data.get(orderItemIndex).setScannedCount(totalScannedBarcode);
                        }
                    }
                    data.get(orderItemIndex).setBarcodes(listScannedBarcodes);
                    notifyDataSetChanged();
                    return true;
                }
                return false;
            }
            // For a new order in multibox mode, the expected count is the number of stored
            // barcodes, and one BarcodeScanned entry is made for each, flagged when it equals the
            // scanned barcode ignoring case.
            item.barcodes = new ArrayList<>();
            item.notScannedCount = orderItem.getBarcodes().size();
            // With zero or one stored barcode the order is treated as single-box: a toast is shown
            // and only the scanned barcode is recorded, counted as 1. For one stored barcode that
            // gives 1 of 1, a green row.
            if (item.notScannedCount > 1) {
                for (BarcodeItem barcodeItem : orderItem.getBarcodes()) {
                    BarcodeScanned scannedBarcode = new BarcodeScanned();
                    scannedBarcode.setBarcodeNumber(barcodeItem.getBarcode());
                    scannedBarcode.setScanned(item.barcodeNumber.equalsIgnoreCase(barcodeItem.getBarcode()));
                    item.barcodes.add(scannedBarcode);
                }
                // scannedCount is incremented per flagged entry, starting from whatever value the
                // caller's item already holds.
                for (int barCodeCounter = 0; barCodeCounter < item.getBarcodes().size(); barCodeCounter++) {
                    if (item.getBarcodes().get(barCodeCounter).isScanned()) {
                        item.scannedCount++;
                    }

                }
            } else
                {
                ToastUtils.showMessage(activity,"Not Multibox");
                BarcodeScanned scannedBarcode = new BarcodeScanned();
                scannedBarcode.setBarcodeNumber(item.barcodeNumber);
                scannedBarcode.setScanned(true);
                item.barcodes.add(scannedBarcode);
                item.scannedCount = 1;
            }
            // The number goes to the front of orderNumbers while the item goes to the end of data,
            // so rows appear oldest first.
            orderNumbers.add(0, item.number);
            data.add(item);
            notifyDataSetChanged();
            return true;
        } else {
            // Without multibox only counts are kept. A repeated scan of a multi-piece order adds
            // one to scannedCount until it equals notScannedCount, and still returns true after
            // that. Example: 3 barcodes, scans give 1, 2, 3, and a fourth leaves 3.
            if(orderNumbers.contains(item.number))
            {
                if (orderItem.getPiece_count() > 1)
                {
                    int orderItemIndex = indexOfOrderNumber(item.number);
                    if(data.get(orderItemIndex).notScannedCount != data.get(orderItemIndex).scannedCount)
                        {
                            data.get(orderItemIndex).scannedCount++;
                        }
                    notifyDataSetChanged();
                    return true;
                }
                return false;

            }
            // A new order starts at 1 scanned out of its stored barcode count, with an empty
            // barcodes list.
            item.barcodes = new ArrayList<>();
            item.notScannedCount = orderItem.getBarcodes().size();
            item.scannedCount = 1;
            orderNumbers.add(0, item.number);
            data.add(item);
            notifyDataSetChanged();
            return true;
        }
    }

    public List<OrderNumberItem> getData() {
        return this.data;
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one row type, so onCreateViewHolder ignores viewType.
        return 0;
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.batch_order_update_list_item, parent, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OrderViewHolder orderHolder = (OrderViewHolder) holder;
        OrderNumberItem currentItem = data.get(position);
        orderHolder.tv_name.setText(String.format("#%s", currentItem.number));

        TextView txtScannedCount = orderHolder.txtScannedCount;

        TextView txtNotScannedCount = orderHolder.txtNotScannedCount;

        Log.d("Scanned", currentItem.scannedCount+"");
        txtScannedCount.setText(currentItem.scannedCount+"");
        txtNotScannedCount.setText(currentItem.notScannedCount+"");

        // Green when scanned equals expected, pink otherwise; with 2 scanned of 3 the row stays
        // pink.
        if(currentItem.scannedCount == currentItem.notScannedCount) {
            orderHolder.rowBackground.setBackgroundColor(ContextCompat.getColor(_context, R.color.material_green_100));
        }
        else {
            orderHolder.rowBackground.setBackgroundColor(ContextCompat.getColor(_context, R.color.material_pink_100));
        }

        // updated is a Boolean: true uses the default colour, false red, and null black. The size
        // log reads barcodes, which scanItem sets on every item it adds.
        Boolean updated = currentItem.updated;
        if (updated != null) {
            if (updated) {
                orderHolder.tv_name.setTextColor(typeColor);
            } else {
                orderHolder.tv_name.setTextColor(Color.RED);
            }
            Log.d("BATCH_UPDATE", "Barcode Size = " + currentItem.barcodes.size());
            Log.d("BATCH_UPDATE", "Scanned Count= " + currentItem.scannedCount);
        }
        else {
            orderHolder.tv_name.setTextColor(Color.BLACK);

        }
    }

    /**
     * Holds the row's views, looked up once per inflated row so binding does not search the tree
     * again.
     */
    public class OrderViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_name,txtScannedCount,txtNotScannedCount;
        private final RelativeLayout rowBackground;

        public OrderViewHolder(View v) {
            super(v);
            this.tv_name = v.findViewById(R.id.tv_order_number);
            this.txtScannedCount = v.findViewById(R.id.txt_ScannedCount);
            this.txtNotScannedCount = v.findViewById(R.id.txt_NotScannedCount);
            this.rowBackground = v.findViewById(R.id.row_Background);

        }
    }
}
