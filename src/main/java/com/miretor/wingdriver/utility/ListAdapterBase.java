/*
 * Backs an AdapterView with a list of items and one row layout. Each newly inflated row looks up
 * its child views once, in getChildViewIds order, and keeps them as an array in the row's tag;
 * recycled rows reuse that array. getView points the shared children field at the row being bound
 * before calling update, so setText and setChecked work only inside update.
 */
package com.miretor.wingdriver.utility;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter of one row layout: the subclass names the row's child views
 * (getChildViewIds) and fills them for each item (update) through setText and setChecked, which
 * take the child's index in that list.
 */
public abstract class ListAdapterBase<T> extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int layout;
    /**
     * Kept as passed, not copied; setItems(null) gives an empty list instead.
     */
    private List<T> items = new ArrayList<>();
    private View[] children;

    protected ListAdapterBase(LayoutInflater inflater, int layout) {
        this.inflater = inflater;
        this.layout = layout;
    }

    protected abstract int[] getChildViewIds();

    protected abstract void update(int position, T item);

    public void setItems(List<T> items) {
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself, so an id does not follow its item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(layout, parent, false);
            int[] ids = getChildViewIds();
            View[] found = new View[ids.length];
            for (int i = 0; i < ids.length; i++) {
                found[i] = row.findViewById(ids[i]);
            }
            row.setTag(found);
        }
        children = (View[]) row.getTag();
        update(position, getItem(position));
        return row;
    }

    /**
     * The child at this index must be a TextView, and setChecked's a Checkable, or the cast throws
     * ClassCastException.
     */
    protected void setText(int childIndex, CharSequence text) {
        ((TextView) children[childIndex]).setText(text);
    }

    protected void setChecked(int childIndex, boolean checked) {
        ((Checkable) children[childIndex]).setChecked(checked);
    }
}
