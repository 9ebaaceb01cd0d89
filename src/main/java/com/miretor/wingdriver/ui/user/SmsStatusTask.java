/*
 * Sends the requested SMS setting to UserService in the background and hands the service's Boolean
 * result back to the AccountTask machinery.
 */
package com.miretor.wingdriver.ui.user;

import android.accounts.Account;
import android.content.Context;

import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.utility.AccountTask;
import com.thabit.driver.R;

public class SmsStatusTask extends AccountTask<Boolean> {

  UserService userService;

  boolean enabled;

  public SmsStatusTask(Context context, UserService userService, boolean enabled) {
    super(context);
    this.enabled = enabled;
    this.userService = userService;
  }

  @Override
  protected Boolean runInBackground(Account account) throws Exception {
    return userService.updateSmsStatus(enabled);
  }

  /**
   * Shows the updating message before queuing the task and returns this so callers can keep the
   * reference.
   */
  public SmsStatusTask start() {
    setProgressMessage(R.string.message_updating);
    execute();
    return this;
  }
}
