/*
 * Shows a pick-one list of reference items, fetched from the API service of the hosting
 * ServiceActivity with the code "color", and marks the row whose code equals the
 * "selectedChoiceCode" argument. A progress bar is shown until the request returns; then the
 * adapter is filled and the list shown, or on failure the dialog is dismissed. A tapped row goes
 * through onClick, which stores the item in the arguments under "selected" and passes it, with the
 * "requestCode" argument, to the optional listener.
 */
package com.miretor.wingdriver.ui.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.data.SelectItem;
import com.miretor.wingdriver.ui.base.ServiceActivity;
import com.miretor.wingdriver.utility.AsyncCallTask;
import com.miretor.wingdriver.utility.DialogFragmentBase;
import com.miretor.wingdriver.utility.ListAdapterBase;
import com.miretor.wingdriver.utility.ViewUtils;
import com.thabit.driver.R;

import java.util.ArrayList;
import java.util.List;

public class SelectItemDialog extends DialogFragmentBase {
    /**
     * Kept so that list taps can hand onClick the same dialog that the buttons use.
     */
    MaterialDialog dialog;
    private OnItemSelectedListener listener;
    private SelectItemAdapter adapter;

    /**
     * List positions are zero or more, so a tap always reaches the default branch of onClick.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        onClick(dialog, position);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int position) {
        super.onClick(dialog, position);
        switch (position) {
            case DialogInterface.BUTTON_NEUTRAL:
                deliverResult(-1);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            default:
                // any other value is the position of a list item
                final SelectItem choice = adapter.getItem(position);
                // The choice is also written into the arguments. The listener gets the requestCode
                // from those same arguments, and with no listener set only the arguments change.
                getArguments().putSerializable("selected", choice);
                if (listener != null) {
                    listener.onItemSelected(getArguments().getInt("requestCode"), choice);
                }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a ServiceActivity, or this cast throws; its getApiService supplies the
        // list data.
        final ServiceActivity activity = (ServiceActivity) getActivity();
        final Bundle args = getArguments();
        MaterialDialog.Builder builder = createBuilder();
        builder.title(getTitle());
        builder.negativeText(R.string.cancel);
        final LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_list_view, null, false);
        // The search field is hidden, and the loading bar stays up until the request finishes.
        final EditText etSearch = v.findViewById(R.id.etSearch);
        ViewUtils.setGone(etSearch, true);
        final ProgressBar loadingBar = v.findViewById(R.id.pb_loading);
        ViewUtils.setGone(loadingBar, false);
        final ListView listView = v.findViewById(android.R.id.list);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener((parent, view, position, id) -> SelectItemDialog.this.onItemClick(parent, view, position, id));
        final String selectedChoiceCode = args.getString("selectedChoiceCode");
        // The adapter starts empty and onSuccess fills it. A null selectedChoiceCode leaves every
        // row unchecked.
        adapter = new SelectItemAdapter(inflater, new ArrayList<>(), selectedChoiceCode);
        listView.setAdapter(adapter);
        builder.customView(v, false);
        new AsyncCallTask<List<SelectItem>>(getActivity()) {
            @Override
            public List<SelectItem> call() throws Exception {
                return activity.getApiService().getReferences(createQuery());
            }

            @Override
            protected void onSuccess(List<SelectItem> items) throws Exception {
                super.onSuccess(items);
                // A null result leaves the list empty, but the loading bar is still swapped for
                // the list below.
                if (items != null) {
                    adapter.setItems(items);
                    if (!TextUtils.isEmpty(selectedChoiceCode)) {
                        int selection = 0;
                        for (SelectItem item : items) {
                            if (item.getCode().equals(selectedChoiceCode)) {
                                break;
                            }
                            selection++;
                        }
                        listView.setSelection(selection);
                    }
                }

                ViewUtils.setGone(listView, false);
                ViewUtils.setGone(loadingBar, true);
            }

            @Override
            protected void onException(Exception e) throws RuntimeException {
                // On failure the loading bar is hidden and the whole dialog is dismissed, so an
                // empty list is never left open.
                super.onException(e);
                ViewUtils.setGone(loadingBar, true);
                SelectItemDialog.this.dismiss();
            }
        }.execute();
        return dialog = builder.build();
    }

    /**
     * The reference list to show.
     */
    protected SelectItem createQuery() {
        // The query is a fresh SelectItem whose code is set to "color".
        SelectItem item = new SelectItem();
        item.setCode("color");
        return item;
    }

    /**
     * Called once per tapped row, with the requestCode taken from the dialog's arguments.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int requestCode, SelectItem choice);
    }

    /**
     * Rows are inflated from R.layout.make_item, and only the row whose code equals selectedCode
     * is checked.
     */
    private static class SelectItemAdapter extends ListAdapterBase<SelectItem> {
        private final String selectedCode;

        public SelectItemAdapter(LayoutInflater inflater, ArrayList<SelectItem> objects, String selectedCode) {
            super(inflater, R.layout.make_item);
            this.selectedCode = selectedCode;
            setItems(objects);
        }

        @Override
        protected int[] getChildViewIds() {
            // The order matters: index 0 is the title and index 1 the check view, matching
            // setText(0, ...) and setChecked(1, ...) in update.
            return new int[]{R.id.list_item_entry_title, R.id.rb_selected};
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getId();
        }

        @Override
        protected void update(int index, SelectItem item) {
            setText(0, item.getName());
            setChecked(1, item.getCode().equals(selectedCode));
        }
    }
}
