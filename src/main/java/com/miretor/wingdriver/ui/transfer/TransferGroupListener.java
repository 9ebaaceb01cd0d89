package com.miretor.wingdriver.ui.transfer;

import com.miretor.wingdriver.data.TransferGroupItem;

/**
 * Told when the driver taps a transfer group.
 */
public interface TransferGroupListener {
    void onGroupClick(TransferGroupItem item);
}
