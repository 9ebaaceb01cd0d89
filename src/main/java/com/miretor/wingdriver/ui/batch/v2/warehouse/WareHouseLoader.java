/*
 * Fetches one page of warehouses, narrowed by search text when given, from UserService in the
 * task's background step; the list activity handles the outcome in its onSuccess and onException
 * overrides.
 */
package com.miretor.wingdriver.ui.batch.v2.warehouse;

import android.accounts.Account;
import android.content.Context;

import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.utility.AccountTask;

import java.util.List;

public class WareHouseLoader extends AccountTask<List<WareHouseModel>> {

    UserService userService;

    int page = 0;
    String searchText = "";

    public WareHouseLoader(final Context context, UserService userService, int page, String searchText) {

        super(context);
        this.userService = userService;
        this.page= page;
        this.searchText= searchText;

    }

    @Override
    protected List<WareHouseModel> runInBackground(Account account) throws Exception {

        // Page and search text go to the service unchanged, so an empty search string reaches it
        // as empty.
        return this.userService.getWareHouseList(page, searchText);
    }

}
