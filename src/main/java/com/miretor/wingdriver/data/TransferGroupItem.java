package com.miretor.wingdriver.data;

import com.google.gson.annotations.SerializedName;

/**
 * A group of orders transferred between two drivers: the order count, the sending driver and the
 * target driver (each an id and a name).
 */
public class TransferGroupItem {

    @SerializedName("count")
    private Integer count;
    @SerializedName("driver")
    private SelectItem driver;
    @SerializedName("target_driver")
    private SelectItem targetDriver;

    public TransferGroupItem(Integer count, SelectItem driver, SelectItem targetDriver) {
        this.count = count;
        this.driver = driver;
        this.targetDriver = targetDriver;
    }

    public Integer getCount() {
        return count;
    }

    public SelectItem getDriver() {
        return driver;
    }

    public SelectItem getTargetDriver() {
        return targetDriver;
    }
}
