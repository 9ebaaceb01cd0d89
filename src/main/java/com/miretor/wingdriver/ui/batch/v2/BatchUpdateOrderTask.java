/*
 * Sends one batch status update for a list of orders through UserService and yields a Boolean
 * result. The constructor only stores the orders, the signature and photo ids, the target status
 * and the chosen warehouse and driver. start() sets the updating progress message and then calls
 * execute(). runInBackground then passes every stored value unchanged to batchUpdateOrderAdmin.
 */
package com.miretor.wingdriver.ui.batch.v2;

import android.accounts.Account;
import android.content.Context;

import com.miretor.wingdriver.data.OrderNumberItem;
import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.ui.batch.v2.driver.DriverModel;
import com.miretor.wingdriver.ui.batch.v2.warehouse.WareHouseModel;
import com.miretor.wingdriver.utility.AccountTask;
import com.thabit.driver.R;

import java.util.List;

public class BatchUpdateOrderTask extends AccountTask<Boolean> {

    UserService userService;

    private List<OrderNumberItem> orders;

    private Long signatureId;

    private OrderStatus orderStatus;

    private Long photoId;

    private WareHouseModel wareHouseModel;
    private DriverModel driverModel;

    public BatchUpdateOrderTask(Context context, UserService userService, List<OrderNumberItem> orders, Long signatureId, Long photoId, OrderStatus orderStatus, WareHouseModel wareHouseModel, DriverModel driverModel) {
        super(context);
        this.orders = orders;
        this.userService = userService;
        this.signatureId = signatureId;
        this.orderStatus = orderStatus;
        this.photoId = photoId;

        this.wareHouseModel = wareHouseModel;
        this.driverModel = driverModel;
    }

    @Override
    protected Boolean runInBackground(Account account) throws Exception {
        return userService.batchUpdateOrderAdmin(orders, signatureId, photoId, orderStatus, wareHouseModel, driverModel);
    }
    /**
     * Returns this, so a caller can create, start and keep the task in one expression; the
     * progress message is set here before execute() runs.
     */
    public BatchUpdateOrderTask start() {
        setProgressMessage(R.string.message_updating);

        execute();

        return this;
    }

}
