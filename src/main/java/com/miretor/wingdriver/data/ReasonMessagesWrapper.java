/*
 * Response type whose data field holds a list of reason message items.
 */
package com.miretor.wingdriver.data;

import com.miretor.wingdriver.db.model.ReasonMessageItem;

public class ReasonMessagesWrapper extends ResponseItem {

    public ListWrapper<ReasonMessageItem> data;

}
