/*
 * Fetches one page of drivers from UserService.getDriverList for a given offset and search text.
 * The activity subclasses it to merge the results, and reads query there to tell a search result
 * from a plain page.
 */
package com.miretor.wingdriver.ui.batch.v2.driver;

import android.accounts.Account;
import android.content.Context;

import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.utility.AccountTask;

import java.util.List;

public class DriverLoadTask extends AccountTask<List<DriverModel>> {


    UserService userService;
    int offset = 0;
    /**
     * Fixed at construction, so later changes to the activity's searchQuery do not affect a task
     * that is already running.
     */
    String query="";

    public DriverLoadTask(Context context, UserService userService, int offset, String query) {
        super(context);

        this.userService = userService;
        this.offset = offset;
        this.query = query;
    }

    @Override
    protected List<DriverModel> runInBackground(Account account) throws Exception {
        return userService.getDriverList(offset, query);
    }
}
