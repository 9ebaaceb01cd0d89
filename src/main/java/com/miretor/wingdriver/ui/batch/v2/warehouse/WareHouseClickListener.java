/*
 * Callback through which the warehouse list reports the warehouse a user tapped.
 */
package com.miretor.wingdriver.ui.batch.v2.warehouse;

public interface WareHouseClickListener {

    void onWareHouseClick(WareHouseModel model);
}
