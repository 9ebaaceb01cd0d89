/*
 * Keeps the rows of a batch scanning list and decides how each scan changes them, then shows each
 * row with its counts, checkbox and highlight. Both add methods use orderNumbers to tell a first
 * scan of an order from a repeat scan. With the multibox setting on, a row keeps one
 * BarcodeScanned entry per box barcode. With it off, a row keeps only a counter. Both methods end
 * in a full redraw. setData replaces the rows but leaves orderNumbers as it is, so a caller that
 * swaps in new rows must pass the matching numbers through setOrderNumbers.
 */
package com.miretor.wingdriver.ui.batch.v2;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import java.util.stream.Collectors;

public class BatchOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows shown by the list. The add methods append to this list in place, and setData replaces
     * it.
     */
    private List<OrderNumberItem> data;
    private LayoutInflater inflater;

    /**
     * Numbers of the orders already scanned. Only contains() is read, so putting new numbers at
     * index 0 has no effect on lookups.
     */
    private List<String> orderNumbers = new ArrayList<>();
    private Context context;
    /**
     * Resolved once in the constructor and used as the name color of rows whose updated flag is
     * true.
     */
    private final int typeColor;

    public BatchOrderAdapter(Context context, List<OrderNumberItem> data) {
        inflater = LayoutInflater.from(context);
        this.data = data;
        this.context = context;
        typeColor = ContextCompat.getColor(context, R.color.text_default);

    }

    /**
     * Linear scan that ignores case, whereas the orderNumbers membership test in the add methods
     * is exact. Returns -1 when no row matches.
     */
    private int indexOfOrderNumber(String orderNumber) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getNumber().equalsIgnoreCase(orderNumber)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Resolves the scanned barcode to a stored order, and returns false when none exists. It also
     * returns false for a repeat scan of an order with one piece, or when the row cannot be found.
     * It returns true in every other case, including scans that change nothing.
     */
    public boolean addScannedItem(OrderNumberItem newOrderNumberItem, Activity activity) {
        OrderItem order = AbstractOrderItem.getByIdBarcode(newOrderNumberItem.number);
        if (order == null) {
            return false;
        }
        if (AppPreferences.getSettings().getMultiboxEnable()) {
            if (orderNumbers.contains(newOrderNumberItem.number)) {
                if (order.getPiece_count() > 1) {
                    int index = indexOfOrderNumber(newOrderNumberItem.number);
                    List<BarcodeScanned> list;
                    int count = 0;

                    // An index of -1, meaning the number is in orderNumbers but in no row, or a
                    // null row, ends the scan with false instead of crashing.
                    try {
                        list = data.get(index).getBarcodes();
                    } catch (IndexOutOfBoundsException | NullPointerException e) {
                        return false;
                    }

                    // The count is rebuilt from scratch on every repeat scan, and setScannedCount
                    // is reached only on scanned entries. For example, with [A scanned, B, C] and
                    // a scan of C, the count goes 1 and then 2, and the row ends with 2. playBeep
                    // runs once for each scanned entry, not once per scan.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getBarcodeNumber().equalsIgnoreCase(newOrderNumberItem.barcodeNumber)) {
                            list.get(i).setScanned(true);
                        }
                        if (list.get(i).isScanned()) {
                            count++;
                            data.get(index).setScannedCount(count);
                            playBeep(activity);
                        }
                    }
                    data.get(index).setBarcodes(list);
                    notifyDataSetChanged();
                    return true;
                } else {
                    return false;
                }
            } else {
                // First scan of this order in multibox mode.
                playBeep(activity);
                newOrderNumberItem.barcodes = new ArrayList<>();
                // notScannedCount holds the order's total number of box barcodes. onBindViewHolder
                // compares it with scannedCount to decide whether the row is complete.
                newOrderNumberItem.notScannedCount = order.getBarcodes().size();
                // Only orders with more than one barcode get per-box entries, and only entries
                // equal to the scanned barcode, ignoring case, start as scanned. Otherwise a
                // single scanned entry is created and scannedCount is forced to 1.
                if (newOrderNumberItem.notScannedCount > 1) {
                    for (BarcodeItem barcodeItem : order.getBarcodes()) {
                        BarcodeScanned barcodeScanned = new BarcodeScanned();
                        barcodeScanned.setBarcodeNumber(barcodeItem.getBarcode());
                        barcodeScanned.setScanned(newOrderNumberItem.barcodeNumber
                                .equalsIgnoreCase(barcodeItem.getBarcode()));
                        newOrderNumberItem.barcodes.add(barcodeScanned);
                    }
                    for (int j = 0; j < newOrderNumberItem.getBarcodes().size(); j++) {
                        if (newOrderNumberItem.getBarcodes().get(j).isScanned()) {
                            newOrderNumberItem.scannedCount++;
                        }
                    }
                } else {
                    ToastUtils.showMessage(activity, "Not Multibox");
                    BarcodeScanned barcodeScanned = new BarcodeScanned();
                    barcodeScanned.setBarcodeNumber(newOrderNumberItem.barcodeNumber);
                    barcodeScanned.setScanned(true);
                    newOrderNumberItem.barcodes.add(barcodeScanned);
                    newOrderNumberItem.scannedCount = 1;
                }
                // Recording the number sends the next scan of the same order down the repeat path.
                orderNumbers.add(0, newOrderNumberItem.number);
                data.add(newOrderNumberItem);
            }
        } else {
            // Counter mode: a repeat scan of a multi-piece order adds one until scannedCount
            // reaches notScannedCount. With a total of 2, a count of 1 becomes 2, and a third scan
            // leaves it at 2 with no beep, but the method still returns true.
            if (orderNumbers.contains(newOrderNumberItem.number)) {
                if (order.getPiece_count() > 1) {
                    int index = indexOfOrderNumber(newOrderNumberItem.number);
                    if (data.get(index).notScannedCount != data.get(index).scannedCount) {
                        data.get(index).scannedCount++;
                        playBeep(activity);
                    }
                    notifyDataSetChanged();
                    return true;
                } else {
                    return false;
                }

            } else {
                newOrderNumberItem.barcodes = new ArrayList<>();
                try {
                    // An order whose barcode list is null is treated as having one barcode.
                    newOrderNumberItem.notScannedCount = order.getBarcodes().size();
                } catch (NullPointerException e) {
                    newOrderNumberItem.notScannedCount = 1;
                }
                newOrderNumberItem.scannedCount = 1;
                playBeep(activity);
                // Numbers that are empty or contain "*", "." or "/" still beep and return true,
                // but they are added to neither list, so they never show up as rows.
                if (!TextUtils.isEmpty(newOrderNumberItem.number) && !newOrderNumberItem.number.contains("*") && !newOrderNumberItem.number.contains(".") && !newOrderNumberItem.number.contains("/")) {
                    orderNumbers.add(0, newOrderNumberItem.number);
                    data.add(newOrderNumberItem);
                }
            }
        }
        notifyDataSetChanged();
        return true;
    }

    /**
     * Same decision tree as addScannedItem, but the caller supplies the order, so there is no
     * lookup and no null check, and order must be non-null. On a repeat multibox scan, the beep
     * plays only when an entry matches the scanned barcode. A first scan of a single-box order
     * beeps twice.
     */
    public boolean addScannedItemWithOrder(OrderNumberItem newOrderNumberItem, OrderItem order, Activity activity) {

        if (AppPreferences.getSettings().getMultiboxEnable()) {
            if (orderNumbers.contains(newOrderNumberItem.number)) {
                if (order.getPiece_count() > 1) {
                    int index = indexOfOrderNumber(newOrderNumberItem.number);
                    List<BarcodeScanned> list;
                    int count = 0;

                    try {
                        list = data.get(index).getBarcodes();
                    } catch (IndexOutOfBoundsException | NullPointerException e) {
                        return false;
                    }

                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getBarcodeNumber().equalsIgnoreCase(newOrderNumberItem.barcodeNumber)) {
                            list.get(i).setScanned(true);
                            playBeep(activity);

                        }
                        if (list.get(i).isScanned()) {
                            count++;
                            data.get(index).setScannedCount(count);
                        }
                    }
                    data.get(index).setBarcodes(list);
                    notifyDataSetChanged();
                    return true;
                } else {
                    return false;
                }
            } else {
                playBeep(activity);
                newOrderNumberItem.barcodes = new ArrayList<>();
                newOrderNumberItem.notScannedCount = order.getBarcodes().size();
                if (newOrderNumberItem.notScannedCount > 1) {
                    for (BarcodeItem barcodeItem : order.getBarcodes()) {
                        BarcodeScanned barcodeScanned = new BarcodeScanned();
                        barcodeScanned.setBarcodeNumber(barcodeItem.getBarcode());
                        barcodeScanned.setScanned(newOrderNumberItem.barcodeNumber.equalsIgnoreCase(barcodeItem.getBarcode()));
                        newOrderNumberItem.barcodes.add(barcodeScanned);
                    }
                    for (int j = 0; j < newOrderNumberItem.getBarcodes().size(); j++) {
                        if (newOrderNumberItem.getBarcodes().get(j).isScanned()) {
                            newOrderNumberItem.scannedCount++;
                        }
                    }
                } else {
                    ToastUtils.showMessage(activity, "Not Multibox");
                    BarcodeScanned barcodeScanned = new BarcodeScanned();
                    barcodeScanned.setBarcodeNumber(newOrderNumberItem.barcodeNumber);
                    barcodeScanned.setScanned(true);
                    newOrderNumberItem.barcodes.add(barcodeScanned);
                    newOrderNumberItem.scannedCount = 1;
                    playBeep(activity);
                }
                orderNumbers.add(0, newOrderNumberItem.number);
                data.add(newOrderNumberItem);
            }
        } else {
            if (orderNumbers.contains(newOrderNumberItem.number)) {
                if (order.getPiece_count() > 1) {
                    int index = indexOfOrderNumber(newOrderNumberItem.number);
                    if (data.get(index).notScannedCount != data.get(index).scannedCount) {
                        data.get(index).scannedCount++;
                        playBeep(activity);
                    }
                    notifyDataSetChanged();
                    return true;
                } else {
                    return false;
                }

            } else {
                newOrderNumberItem.barcodes = new ArrayList<>();
                try {
                    newOrderNumberItem.notScannedCount = order.getBarcodes().size();
                } catch (NullPointerException e) {
                    newOrderNumberItem.notScannedCount = 1;
                }
                newOrderNumberItem.scannedCount = 1;
                playBeep(activity);
                if (!TextUtils.isEmpty(newOrderNumberItem.number) && !newOrderNumberItem.number.contains("*") && !newOrderNumberItem.number.contains(".") && !newOrderNumberItem.number.contains("/")) {
                    orderNumbers.add(0, newOrderNumberItem.number);
                    data.add(newOrderNumberItem);
                }
            }
        }
        notifyDataSetChanged();
        return true;
    }

    /**
     * Rows whose check mark was set through the row checkbox listener in onBindViewHolder.
     */
    public List<OrderNumberItem> getCheckedItems() {
        return data.stream().filter(item -> item.isCheckMark).collect(Collectors.toList());
    }

    /**
     * Caches the views of one batch_order_list_item row, so that binding does not search the
     * layout again.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        private final TextView tv_name, txtScannedCount, txtNotScannedCount;
        private final RelativeLayout rowBackground;
        private final CheckBox checkBox;

        public ItemHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.txtBarcode);
            txtScannedCount = itemView.findViewById(R.id.txt_ScannedCount);
            txtNotScannedCount = itemView.findViewById(R.id.txt_NotScannedCount);
            rowBackground = itemView.findViewById(R.id.row_Background);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type, which is why onBindViewHolder can cast every holder to
        // ItemHolder.
        return 0;
    }

    /**
     * A failure to load or play the "beep.mp3" asset is printed and ignored, so sound problems
     * never interrupt scanning. Each player is released when its beep ends.
     */
    public void playBeep(Activity activity) {
        MediaPlayer mp = new MediaPlayer();
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }
            AssetFileDescriptor descriptor = activity.getAssets().openFd("beep.mp3");
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            // MediaPlayer keeps its own reference after setDataSource, so the asset descriptor can
            // be closed before prepare.
            descriptor.close();
            // prepare() loads the clip synchronously on the calling thread before start().
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setData(List<OrderNumberItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setOrderNumbers(List<String> orderNumbers) {
        this.orderNumbers = orderNumbers;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ItemHolder itemHolder = (ItemHolder) holder;
        OrderNumberItem item = data.get(position);

        itemHolder.tv_name.setText(String.format("#%s", item.number));
        Log.d("Scanned", "" + item.scannedCount);
        itemHolder.txtScannedCount.setText(String.format(item.scannedCount + ""));
        itemHolder.txtNotScannedCount.setText(item.notScannedCount + "");
        // detach the recycled row's listener so setChecked does not write into the previously bound item
        itemHolder.checkBox.setOnCheckedChangeListener(null);
        itemHolder.checkBox.setChecked(item.getCheckMark());
        // The listener writes to the row at the position captured when the view was bound.
        itemHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                data.get(position).setCheckMark(isChecked);
            }
        });

        // A row counts as complete when its scanned count equals its total. It then gets
        // rounded_corder_layout, and otherwise rounded_corner_light_pink.
        if (item.scannedCount == item.notScannedCount) {
            itemHolder.rowBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corder_layout));
        } else {
            itemHolder.rowBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.rounded_corner_light_pink));
        }

        // updated has three states: null gives a black name, true gives typeColor, and false gives
        // red.
        if (item.updated != null) {
            if (item.updated) {
                itemHolder.tv_name.setTextColor(typeColor);
            } else {
                itemHolder.tv_name.setTextColor(Color.RED);
            }
            // This log reads item.barcodes, so any row with a non-null updated flag needs a
            // non-null barcode list.
            Log.d("BATCH_UPDATE", "Barcode Size = " + item.barcodes.size());
            Log.d("BATCH_UPDATE", "Scanned Count= " + item.scannedCount);
        } else {
            itemHolder.tv_name.setTextColor(Color.BLACK);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so RecyclerView attaches the row itself while the parent's layout
        // params still apply.
        return new ItemHolder(inflater.inflate(R.layout.batch_order_list_item, parent, false));
    }
}
