package com.miretor.wingdriver.works;

import static com.miretor.wingdriver.StubServerRule.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.work.*;

import com.google.firebase.messaging.FirebaseMessaging;
import com.miretor.wingdriver.MyGcmListenerService;
import com.miretor.wingdriver.StubServerRule;
import com.miretor.wingdriver.data.client.WingService;
import com.miretor.wingdriver.db.model.BarcodeItem;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.*;

/**
 * The sync of what was stored offline, and the push registration.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private static void storeOffline(long orderId, String barcode) {
        BarcodeItem item = new BarcodeItem();
        item.setOrderId(orderId);
        item.setBarcode(barcode);
        item.setSynced(false);
        BarcodeItem.save(item).blockingGet();
    }

    private ListenableWorker.Result sync() {
        return new SyncDatabaseWorker2(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null)).doWork();
    }

    @Test
    public void syncSendsTheBarcodesStoredOffline() throws Exception {
        stub.logIn();
        storeOffline(1005L, "100004-1");
        storeOffline(1004L, "BC-OFFLINE-1");

        // no server: retried later, nothing lost
        WingService.setBaseUrl("http://127.0.0.1:1");
        assertEquals(ListenableWorker.Result.retry(), sync());
        assertEquals(2, BarcodeItem.getUnsynced().size());

        // the server refuses the barcode of another order; the other one still goes, once
        WingService.setBaseUrl(stub.server.baseUrl());
        assertEquals(ListenableWorker.Result.success(), sync());
        assertTrue(stub.server.order(1004L).getJSONArray("barcodes").toString().contains("BC-OFFLINE-1"));
        assertEquals(1, BarcodeItem.getUnsynced().size());
        assertEquals("100004-1", BarcodeItem.getUnsynced().get(0).getBarcode());

        List<String> statuses = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) statuses.add(sent.getStringExtra("status"));
        assertEquals(Arrays.asList("start", "end", "start", "end"), statuses);
    }

    @Test
    public void pushTokenIsRegisteredForTheDriver() throws Exception {
        stub.logIn();
        MyGcmListenerService.updateRegistration();
        await(() -> stub.server.requests().toString().contains("register_device"));
        JSONObject last = stub.server.requests().get(stub.server.requests().size() - 1);
        assertEquals("/api/v1/driver/register_device", last.getString("path"));
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), new JSONObject(last.getString("body")).getString("reg_id"));
    }
}
