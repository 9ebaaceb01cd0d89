package com.miretor.wingdriver.ui.job;

import android.accounts.Account;
import android.content.Context;

import com.miretor.wingdriver.data.JobUpdateDTO;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.utility.AccountTask;
import com.thabit.driver.R;

/**
 * Sends a job's new status, with its orders' statuses and the sender's signature, to the server;
 * the result tells whether the server took it.
 */
public class JobUpdateTask extends AccountTask<Boolean> {

    private final UserService userService;
    private final JobUpdateDTO jobUpdateDTO;

    public JobUpdateTask(Context context, UserService userService, JobUpdateDTO jobUpdateDTO) {
        super(context);
        this.userService = userService;
        this.jobUpdateDTO = jobUpdateDTO;
    }

    @Override
    protected Boolean runInBackground(Account account) throws Exception {
        return userService.updateJobStatus(jobUpdateDTO);
    }

    /**
     * Starts the update behind a progress message.
     */
    public JobUpdateTask start() {
        setProgressMessage(R.string.message_updating);
        execute();
        return this;
    }
}
