package com.miretor.wingdriver.db;

import com.miretor.wingdriver.db.model.ChargeItem;

import java.util.ArrayList;

/**
 * A list of an order's charges.
 */
public class ChargeItemsListModel extends ArrayList<ChargeItem> {
}
