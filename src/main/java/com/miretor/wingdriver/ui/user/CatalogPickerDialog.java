package com.miretor.wingdriver.ui.user;

import com.miretor.wingdriver.data.SelectItem;

/**
 * The pick-one list of a reference catalog named by the "selectedItem" argument: its code (e.g.
 * "vehicle_make", "body_type") and, for vehicle models, the make's code with the grandparent code
 * "vehicle_model".
 */
public class CatalogPickerDialog extends SelectItemDialog {

    @Override
    protected SelectItem createQuery() {
        return (SelectItem) getArguments().getSerializable("selectedItem");
    }
}
