/*
 * Shows a searchable single-choice list of cities taken from PersonalInfoFragment.cities
 * and reports the entry picked. onCreateDialog turns each CityItem into a SelectItem and loads the
 * result as both the shown list and the original list. Typing in the search box runs the adapter's
 * filter, which replaces the shown list with matches from the original. A tap on a row reaches
 * onClick with the row position as which; onClick stores the item in the arguments under
 * "selected" and calls the listener.
 */
package com.miretor.wingdriver.ui.user;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.miretor.wingdriver.accounts.registration.PersonalInfoFragment;
import com.miretor.wingdriver.data.CityItem;
import com.miretor.wingdriver.data.SelectItem;
import com.miretor.wingdriver.ui.base.UserServiceActivity;
import com.miretor.wingdriver.utility.DialogFragmentBase;
import com.miretor.wingdriver.utility.ListAdapterBase;
import com.miretor.wingdriver.utility.ViewUtils;
import com.thabit.driver.R;

import java.util.ArrayList;
import java.util.List;

public class SelectItemDialogFragment extends DialogFragmentBase {

  private OnSelectListener listener;

  private SelectItemAdapter adapter;

  public void setOnSelectListener(OnSelectListener listener) {
    this.listener = listener;
  }

  MaterialDialog dialog;

  /**
   * The neutral and negative buttons are handled by name, and any other value is taken as a row
   * position in the adapter's current, possibly filtered, list. With cities A, B and C and the
   * search text "b", only B is shown, so tapping row 0 selects B and records selectedIndex 0.
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
    super.onClick(dialog, which);
    switch (which) {
      case DialogInterface.BUTTON_NEUTRAL:
        deliverResult(-1);
        break;
      case DialogInterface.BUTTON_NEGATIVE:
        break;
      default:
        SelectItem item = adapter.getItem(which);
        item.setSelectedIndex(which);
        // The result is written back into the fragment's arguments before the listener is told,
        // and the requestCode is read from the same bundle.
        getArguments().putSerializable("selected", item);
        if (listener != null) {
          listener.onItemSelected(getArguments().getInt("requestCode"), item);
        }
        break;
    }
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The host activity must be a UserServiceActivity, or this cast throws ClassCastException.
    UserServiceActivity activity = (UserServiceActivity) getActivity();
    Bundle data = getArguments();
    MaterialDialog.Builder builder = createBuilder();
    builder.title(getTitle());
    builder.negativeText(R.string.cancel);
    LayoutInflater inflater = activity.getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.dialog_list_view, null);
    EditText etSearch = dialogView.findViewById(R.id.etSearch);
    etSearch.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Each pass filters originalData, so deleting characters brings back entries that earlier
        // text had hidden.
        adapter.getFilter().filter(s);
      }
    });
    ProgressBar pbLoading = dialogView.findViewById(R.id.pb_loading);
    // The data is available at once, so the progress bar is hidden straight away.
    ViewUtils.setGone(pbLoading, true);
    final ListView lv = dialogView.findViewById(android.R.id.list);
    lv.setTextFilterEnabled(true);
    lv.setOnItemClickListener((parent, view, position, id) -> onItemClicked(parent, view, position, id));
    SelectItem selectedItem = (SelectItem) data.getSerializable("selectedItem");
    String selectedChoiceCode = "";
    adapter = new SelectItemAdapter(inflater, new ArrayList<>(), selectedChoiceCode);
    lv.setAdapter(adapter);
    builder.customView(dialogView, false);
    // When cities is null, the list stays empty and originalData is never set.
    if (PersonalInfoFragment.cities != null) {
      List<SelectItem> cityItems = new ArrayList<>();
      for (CityItem cityItem : PersonalInfoFragment.cities) {
        cityItems.add(new SelectItem(cityItem.getId(), cityItem.getName(), cityItem.getDescription()));
      }
      adapter.updateData(cityItems, true);
    }

    ViewUtils.setGone(lv, false);
    ViewUtils.setGone(etSearch, false);
    dialog = builder.build();
    return dialog;
  }

  private void onItemClicked(final AdapterView parent, final View view,
                             final int position,
                             final long id) {
    onClick(dialog, position);
  }

  private static class SelectItemAdapter
    extends ListAdapterBase<SelectItem> implements Filterable {

    /**
     * originalData holds the full list, set only by updateData with setAsOriginal true. Filter
     * results replace the shown items without touching it.
     */
    private List<SelectItem> originalData = null;
    private List<SelectItem> filteredData = null;
    private SelectItemFilter mFilter = new SelectItemFilter();
    private final String selectedCode;

    public SelectItemAdapter(LayoutInflater inflater, ArrayList<SelectItem> items, String selectedCode) {
      super(inflater, R.layout.make_item);
      this.selectedCode = selectedCode;
      setItems(items);
    }

    @Override
    protected int[] getChildViewIds() {
      return new int[]{
        R.id.list_item_entry_title,
        R.id.rb_selected
      };
    }

    private class SelectItemFilter extends Filter {

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {
        String filterString = constraint.toString().toLowerCase();
        FilterResults results = new FilterResults();
        final List<SelectItem> list = originalData;
        int count = list.size();
        final ArrayList<SelectItem> nlist = new ArrayList<>(count);
        String filterableString;
        for (SelectItem item : list) {
          filterableString = item.getName();
          if (filterableString.toLowerCase().contains(filterString)) {
            nlist.add(item);
          }
        }
        results.values = nlist;
        results.count = nlist.size();
        return results;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {
        // Passing false keeps originalData as the base for the next filter.
        filteredData = (ArrayList<SelectItem>) results.values;
        updateData(filteredData, false);
      }
    }

    @Override
    public Filter getFilter() {
      return mFilter;
    }

    @Override
    public long getItemId(int position) {
      // Returns the item's own id rather than its row position.
      return getItem(position).getId();
    }


    public void updateData(List<SelectItem> list, boolean setAsOriginal) {
      setItems(list);
      if (setAsOriginal) {
        originalData = list;
      }
    }

    @Override
    protected void update(final int position, SelectItem element) {
      setText(0, element.getName());
      setChecked(1, selectedCode.equals(element.getCode()));
    }
  }


  /**
   * Receives the request code stored in the dialog's arguments together with the chosen item.
   */
  public interface OnSelectListener {
    void onItemSelected(int requestCode, SelectItem selectItem);
  }
}
