package com.miretor.wingdriver.works;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.db.model.BarcodeItem;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Sends what was stored on the device while offline (the barcodes scanned without a connection)
 * to the server, once a network is there. The home screen shows the sync while it runs (broadcast
 * "com.miretor.wingdriver.sync", status "start" then "end").
 */
public class SyncDatabaseWorker2 extends Worker {

    private static final Constraints ONLINE = new Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED).build();

    public SyncDatabaseWorker2(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Runs the sync every 15 minutes while a driver is logged in.
     */
    public static void schedule(Context context) {
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("sync-database", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(SyncDatabaseWorker2.class, 15, TimeUnit.MINUTES).setConstraints(ONLINE).build());
    }

    /**
     * Runs the sync once, now.
     */
    public static void enqueue(Context context) {
        WorkManager.getInstance(context).enqueueUniqueWork("sync-database-now", ExistingWorkPolicy.REPLACE,
                new OneTimeWorkRequest.Builder(SyncDatabaseWorker2.class).setConstraints(ONLINE).build());
    }

    @NonNull
    @Override
    public Result doWork() {
        UserService userService = App.getInstance().getComponent().userService();
        sendStatus("start");
        try {
            for (BarcodeItem item : BarcodeItem.getUnsynced()) {
                try {
                    if (Boolean.TRUE.equals(userService.barcodeUpdate(item))) {
                        item.setSynced(true);
                        BarcodeItem.save(item);
                    }
                } catch (RequestException e) {
                    // refused by the server: kept for the next run, the others still go
                }
            }
            return Result.success();
        } catch (IOException | org.json.JSONException e) {
            return Result.retry();
        } finally {
            sendStatus("end");
        }
    }

    private void sendStatus(String status) {
        Context context = getApplicationContext();
        context.sendBroadcast(new Intent("com.miretor.wingdriver.sync").setPackage(context.getPackageName()).putExtra("status", status));
    }
}
