package com.miretor.wingdriver.ui.order;

import android.accounts.Account;
import android.content.Context;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.data.request.PaymentType;
import com.miretor.wingdriver.db.model.ChargeItem;
import com.miretor.wingdriver.db.model.ReceiveChargeItem;
import com.miretor.wingdriver.utility.AccountTask;
import com.thabit.driver.R;

import java.util.List;

/**
 * Tells the server that an order's charges were paid, how (cash, card with a receipt, card
 * terminal), with the receipt number, the id of an uploaded proof photo and the terminal's
 * reference; the result is the order's charges as the server now has them.
 */
public class ReceivePaymentTask extends AccountTask<List<ChargeItem>> {

    private final Long orderId;
    private final List<ReceiveChargeItem> charges;
    private final PaymentType paymentType;
    private final String receipt;
    private final Long attachmentId;
    private final String requestId;
    private final UserService userService;

    public ReceivePaymentTask(Context context, Long orderId, List<ReceiveChargeItem> charges, PaymentType paymentType,
                              String receipt, Long attachmentId, String requestId) {
        super(context);
        this.orderId = orderId;
        this.charges = charges;
        this.paymentType = paymentType;
        this.receipt = receipt;
        this.attachmentId = attachmentId;
        this.requestId = requestId;
        this.userService = ((App) context.getApplicationContext()).getComponent().userService();
    }

    public ReceivePaymentTask start() {
        setProgressMessage(R.string.message_updating);
        execute();
        return this;
    }

    @Override
    protected List<ChargeItem> runInBackground(Account account) throws Exception {
        return userService.updateChargeItemsStatus(orderId, charges, paymentType, receipt, attachmentId, requestId);
    }
}
