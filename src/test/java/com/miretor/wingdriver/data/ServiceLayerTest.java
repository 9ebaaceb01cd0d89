/*
 * Checks the client service layer against the stub server under Robolectric. It covers how
 * ApiResponse reads the status, code, message and data envelope from hand-built OkHttp responses,
 * and how WingService's request builder merges query values and sets the Authorization header. It
 * also covers RequestException on server refusals, the local order store in AbstractOrderItem, and
 * round trips through UserService and PublicService. Before each test, logIn takes the UserService
 * from the app's component and stores a token the stub issued, so service calls go out authorized;
 * one test clears the token to show that the header is then left out.
 */
package com.miretor.wingdriver.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.StubServerRule;
import com.miretor.wingdriver.data.client.PageIterator;
import com.miretor.wingdriver.data.client.PublicService;
import com.miretor.wingdriver.data.client.RequestException;
import com.miretor.wingdriver.data.client.UserService;
import com.miretor.wingdriver.data.client.WingService;
import com.miretor.wingdriver.db.model.AbstractOrderItem;
import com.miretor.wingdriver.db.model.OrderItem;
import com.miretor.wingdriver.utility.AppPreferences;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The service layer against the server replacement: the reply envelope, the request building, the
 * local store and one round trip of each kind of call.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceLayerTest {

    /**
     * A new stub server for each test instance, so changes such as an accepted order do not carry
     * over to other tests.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    private UserService userService;

    @Before
    public void logIn() {
        userService = ((App) RuntimeEnvironment.getApplication()).getComponent().userService();
        AppPreferences.setAuthToken(stub.server.issueToken("driver@example.com"));
    }

    /**
     * Builds a response without any network call; OkHttp's builder needs a request, protocol, code
     * and message, and only the code and body text vary between uses.
     */
    private static Response reply(int code, String body) {
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
    }

    @Test
    public void envelopeStatusesAndDataShapes() throws Exception {
        ApiResponse success = new ApiResponse(reply(200, "{\"status\":\"success\",\"data\":{\"id\":5}}"));
        assertTrue(success.isSuccess());
        assertTrue(success.getStatus().isSuccess());
        assertEquals(5, success.getData().getInt("id"));
        // A success without a code field reads back as an empty string, not null.
        assertEquals("", success.getCode());

        ApiResponse fail = new ApiResponse(reply(200, "{\"status\":\"fail\",\"code\":\"otp_driver_required\",\"message\":\"OTP\",\"data\":null}"));
        assertTrue(fail.isFail());
        assertFalse(fail.isSuccess());
        assertEquals("otp_driver_required", fail.getCode());
        // An explicit JSON null in data gives a null getData.
        assertNull(fail.getData());

        ApiResponse error = new ApiResponse(reply(401, "{\"status\":\"error\",\"message\":\"Bad token\"}"));
        assertTrue(error.isError());
        assertEquals("Bad token", error.getMessage());

        ApiResponse array = new ApiResponse(reply(200, "{\"status\":\"success\",\"data\":[\"a\",\"b\"]}"));
        assertEquals(2, array.getJSONArray().length());
        // An array in data is read through getJSONArray, while getData, which returns a
        // JSONObject, gives null for it.
        assertNull(array.getData());

        // The untyped constructor throws JSONException on a non-JSON body; the typed one that
        // follows does not throw, leaving no object and no success.
        try {
            new ApiResponse(reply(502, "<html>Bad gateway</html>"));
            fail("a body that is not JSON");
        } catch (JSONException expected) {
        }
        ApiResponse<OrdersWrapper> typed = new ApiResponse<>(reply(502, "<html>Bad gateway</html>"), OrdersWrapper.class);
        assertNull(typed.getObject());
        assertFalse(typed.isSuccess());
    }

    @Test
    public void requestBuilderMergesQueryAndAddsToken() {
        // A TreeMap keeps the keys in order; the null search value must be left out of the URL
        // rather than sent empty.
        Map<String, Object> query = new TreeMap<>();
        query.put("page", 2);
        query.put("search", null);
        // The size already in the path survives alongside the merged page value, so query values
        // are added, not replaced.
        Request request = WingService.getRequestBuilder("/api/v1/driver/warehouses?size=2000", query).build();
        assertEquals("2000", request.url().queryParameter("size"));
        assertEquals("2", request.url().queryParameter("page"));
        assertFalse(request.url().queryParameterNames().contains("search"));
        assertEquals("Bearer " + AppPreferences.getAuthToken(), request.header("Authorization"));

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer other");
        // A header passed in explicitly wins over the stored token.
        assertEquals("Bearer other", WingService.getRequestBuilder("/x", null, headers).build().header("Authorization"));

        AppPreferences.setAuthToken(null);
        // With no stored token the builder adds no Authorization header at all.
        assertNull(WingService.getRequestBuilder("/x").build().header("Authorization"));
    }

    @Test
    public void serverRefusalCarriesItsMessageAndCode() throws Exception {
        try {
            // The stub's 404 for an unknown order becomes a RequestException carrying both the
            // status and the server's message; the message doubles as the assertion's failure
            // text.
            userService.getOrder(999999L);
            fail("unknown order");
        } catch (RequestException e) {
            assertEquals(404, e.getStatus());
            assertTrue(e.getMessage(), e.getMessage().toLowerCase().contains("not found"));
        }
        try {
            userService.getAuthTokenWithUser("driver@example.com", "wrong");
            fail("wrong password");
        } catch (RequestException e) {
            assertEquals(401, e.getStatus());
        }
    }

    @Test
    public void localStoreSavesFindsAndDeletesOrders() throws Exception {
        OrderItem order = userService.getOrder(1004L);
        // The order is fetched from the server and then saved locally; blockingGet holds the test
        // until the save has finished.
        AbstractOrderItem.save(order).blockingGet();
        // The lookup finds the order by its bare number, by the prefixed form and by a suffixed
        // barcode; the saved order holds three barcodes, and an unknown number gives null.
        assertEquals(Long.valueOf(1004), AbstractOrderItem.getByIdBarcode("100004").getId());
        assertEquals(Long.valueOf(1004), AbstractOrderItem.getByIdBarcode("SHP100004").getId());
        assertEquals(Long.valueOf(1004), AbstractOrderItem.getByIdBarcode("100004-2").getId());
        assertEquals(3, AbstractOrderItem.getByIdBarcode("100004-2").getBarcodes().size());
        assertNull(AbstractOrderItem.getByIdBarcode("100005"));

        // Deleting by id also removes every barcode lookup for that order.
        AbstractOrderItem.deleteById(1004L);
        assertNull(AbstractOrderItem.getByIdBarcode("100004"));
    }

    @Test
    public void jsonBodyCallChangesTheStoredOrder() throws Exception {
        // The accept call sends a JSON body; both the stub's stored order and a fresh getOrder
        // then show it accepted.
        assertTrue(userService.acceptOrder(1002L));
        assertEquals("accepted", stub.server.order(1002).getString("status"));
        assertEquals(OrderStatus.ACCEPTED, userService.getOrder(1002L).getStatus());
    }

    @Test
    public void pagedListReportsTotalAndPage() throws Exception {
        // The first argument picks the page and the last one sets its size: pages 0 and 1 with
        // size 2 start with different orders, while both report the same total.
        PageIterator<OrderItem> first = userService.getOrders(0, 0, null, 2);
        PageIterator<OrderItem> second = userService.getOrders(1, 0, null, 2);
        assertEquals(2, first.getItems().size());
        assertTrue(first.getTotal() > 2);
        assertEquals(first.getTotal(), second.getTotal());
        assertFalse(first.getItems().get(0).getId().equals(second.getItems().get(0).getId()));

        // Filtering on the completed status narrows the total to the single completed order.
        PageIterator<OrderItem> completed = userService.getOrders(0, 0, Collections.singletonList(OrderStatus.COMPLETED), 20);
        assertEquals(1, completed.getTotal());
        assertEquals("100007", completed.getItems().get(0).getOrderNumber());
    }

    @Test
    public void queryCallFindsByName() throws Exception {
        // A lower-case search still matches a driver whose name starts with a capital.
        assertEquals("Priya", userService.getDriverList(0, "priya").get(0).getName().split(" ")[0]);
    }

    @Test
    public void settingsAndMultipartUploadRoundTrip() throws Exception {
        MarketplaceSettings settings = userService.getMarketplaceSettings();
        assertTrue(settings.getEnableMultipleImages());
        // Settings stored in preferences read back with their flags intact.
        AppPreferences.setSettings(settings);
        assertTrue(AppPreferences.getSettings().getOrderTransfer());

        File photo = File.createTempFile("proof", ".jpg");
        // Five known bytes let the download be compared byte for byte.
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(photo.toPath(), bytes);
        PublicService publicService = new PublicService(new OkHttpClient());
        ArrayList<File> files = new ArrayList<>(Collections.singletonList(photo));
        FileUploadMultipleData uploaded = publicService.uploadFile(files, true).get(0);
        // Downloading the returned URL with a separate client shows that the stub kept the bytes,
        // and getImageUrl resolves the upload's id to that same URL.
        Response download = new OkHttpClient().newCall(new Request.Builder().url(uploaded.getUrl()).build()).execute();
        assertArrayEquals(bytes, download.body().bytes());
        assertEquals(uploaded.getUrl(), userService.getImageUrl(uploaded.getId()));
    }
}
