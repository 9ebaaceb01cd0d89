/*
 * Callback through which the adapter hands the DriverModel of the tapped row to its owner.
 */
package com.miretor.wingdriver.ui.batch.v2.driver;

public interface OnDriverClickListener {
    void onDriverSelected(DriverModel driverModel);
}
