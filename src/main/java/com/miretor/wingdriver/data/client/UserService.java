/*
 * Wraps the driver backend's HTTP API for the driver app: sign-in, profile, orders, status
 * changes, payments, signatures, warehouses and lookups. Most methods build a request with
 * WingService.getRequestBuilder, run it synchronously on the shared OkHttpClient, and read the
 * reply through ApiResponse. A reply counts as success when the HTTP code is 2xx and the body
 * status is success; an error status usually throws RequestException with the server message and
 * HTTP code, and other replies usually return null or false. Some methods also read or write local
 * state in AppPreferences and the local order and signature store, and getOrdersRevamp chains into
 * two private helpers that may issue a second request.
 */
package com.miretor.wingdriver.data.client;

import android.location.Location;
import android.text.TextUtils;

import com.miretor.wingdriver.App;
import com.miretor.wingdriver.data.ApiResponse;
import com.miretor.wingdriver.data.CallLogItem;
import com.miretor.wingdriver.data.ChargeItemsWrapper;
import com.miretor.wingdriver.data.CityItem;
import com.miretor.wingdriver.data.ContactWing;
import com.miretor.wingdriver.data.Driver;
import com.miretor.wingdriver.data.DriverInfo;
import com.miretor.wingdriver.data.JSON;
import com.miretor.wingdriver.data.JobUpdateDTO;
import com.miretor.wingdriver.data.MarketPlaceItem;
import com.miretor.wingdriver.data.MarketplaceSettings;
import com.miretor.wingdriver.data.OrderNumberItem;
import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.data.OrderType;
import com.miretor.wingdriver.data.OrderWrapper;
import com.miretor.wingdriver.data.OrdersWrapper;
import com.miretor.wingdriver.data.ReasonMessagesWrapper;
import com.miretor.wingdriver.data.Review;
import com.miretor.wingdriver.data.SelectItem;
import com.miretor.wingdriver.data.User;
import com.miretor.wingdriver.data.request.ChargeItemDTO;
import com.miretor.wingdriver.data.request.PaymentType;
import com.miretor.wingdriver.data.request.ProofPaymentRequest;
import com.miretor.wingdriver.db.model.AbstractOrderItem;
import com.miretor.wingdriver.db.model.AbstractSignatureItem;
import com.miretor.wingdriver.db.model.BarcodeItem;
import com.miretor.wingdriver.db.model.ChargeItem;
import com.miretor.wingdriver.db.model.HistoryItem;
import com.miretor.wingdriver.db.model.OrderItem;
import com.miretor.wingdriver.db.model.ReasonMessageItem;
import com.miretor.wingdriver.db.model.ReceiveChargeItem;
import com.miretor.wingdriver.db.model.SignatureItem;
import com.miretor.wingdriver.network.gson.GsonHolder;
import com.miretor.wingdriver.ui.batch.v2.driver.DriverModel;
import com.miretor.wingdriver.ui.batch.v2.warehouse.WareHouseModel;
import com.miretor.wingdriver.ui.order.fetch.FetchItem;
import com.miretor.wingdriver.ui.order.fetch.FetchItemStatus;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.ObservableUtils;
import com.miretor.wingdriver.utility.PermissionUtils;
import com.miretor.wingdriver.utility.DateUtils;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Observer;

import timber.log.Timber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The blocking execute() calls mean every public method here that performs a request must run off
 * the Android main thread, since Android rejects network work there; getAccounts is the only
 * method that wraps its call in an Observable.
 */
public class UserService extends WingService {

    /**
     * The client is handed to WingService, and each request below is sent through getHttpClient(),
     * so all methods share its configuration and connection pool.
     */
    public UserService(OkHttpClient httpClient) {
        super(httpClient);
    }

    public boolean generateOtp(int userId) throws IOException {

        // The numeric user id is formatted into the path, and the POST carries an empty JSON body.
        String action = String.format("/api/v1/user/%s/phone/validate", userId);

        Request request = WingService.getRequestBuilder(action)
                .post(RequestBody.create(WingService.JSON, ""))
                .build();
        // The result depends only on the HTTP status. The ApiResponse built next is discarded, and
        // a JSONException while parsing the body is only printed, so a 2xx reply with an
        // unreadable body still returns true.
        Response response = getHttpClient().newCall(request).execute();
        try {
            new ApiResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!response.isSuccessful()) {
            return false;
        }
        return true;
    }

    /**
     * getProfile runs inside subscribeActual. It emits one Driver and completes, or reports a JSON or IO failure
     * through onError. A null profile is passed to onNext unchanged.
     */
    public Observable<Driver> getAccounts() {
        return ObservableUtils.applySchedulers(new Observable<Driver>() {
            @Override
            protected void subscribeActual(Observer<? super Driver> observer) {
                // getProfile runs again on each subscription, so subscribing twice sends two
                // profile requests.
                try {
                    Driver driver = getProfile();
                    observer.onNext(driver);
                    observer.onComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                    observer.onError(e);
                } catch (IOException e) {
                    e.printStackTrace();
                    observer.onError(e);
                }
            }
        });
    }
    
    public Boolean barcodeUpdate(BarcodeItem barcodeItem) throws JSONException, IOException {

        // Barcode and barcode type go in the query string while the PUT body stays an empty JSON
        // document; the order id from the same item forms the path.
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("barcode", barcodeItem.getBarcode());
        queryParams.put("barcodeType", barcodeItem.getType());

        String action = String.format("/api/v1/driver/order/%s/barcode", barcodeItem.getOrderId());
        Request request = WingService.getRequestBuilder(action,queryParams)
                .put(RequestBody.create(WingService.JSON, ""))
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        // A 2xx reply whose body status is neither success nor error falls through to FALSE
        // instead of throwing.
        if (response.isSuccessful() && apiResponse.isSuccess()) {
            return Boolean.TRUE;
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return Boolean.FALSE;
    }

    public boolean batchUpdateOrderAdmin(List<OrderNumberItem> items, Long secondarySignatureId, Long secondaryPhotoId, OrderStatus status, WareHouseModel warehouseModel, DriverModel driverModel) throws JSONException, IOException {
        JSONObject json = new JSONObject();
        JSONArray orderNumbers = new JSONArray();
        // Items whose updated flag is TRUE are skipped; null and FALSE are both sent. For example
        // A (null), B (true), C (false) yield the array ["A","C"].
        for (OrderNumberItem item : items) {
            Boolean updated = item.updated;
            if (updated == null || !updated) {
                orderNumbers.put(item.number);
            }
        }
        json.putOpt("order_numbers", orderNumbers);
        json.putOpt("order_status", status);
        // The batch is always marked public; warehouse and driver objects are added only when
        // their models are given.
        json.putOpt("privacy", "public");
        JSONObject warehouse=new JSONObject();
        JSONObject driver=new JSONObject();
        if (warehouseModel!=null) {
            // If any getter throws NullPointerException before json.putOpt runs, the whole
            // warehouse object is left out of the body rather than sent half filled.
            try {

                warehouse.putOpt("id",warehouseModel.getId());
                warehouse.putOpt("name",warehouseModel.getName());
                json.putOpt("warehouse",warehouse);
            } catch (NullPointerException ignore) {

            }
        }
        if (driverModel!=null) {
            // A driver model with no supplier throws at the description line, so the driver object
            // is never attached and the request goes out without it.
            try {
            driver.putOpt("id",driverModel.getDriverId());
            driver.putOpt("name",driverModel.getName());
            driver.putOpt("description",driverModel.getSupplier().getName());
            json.putOpt("driver",driver);

        } catch (NullPointerException ex) {

            }
    }

        Request request = WingService.getRequestBuilder("/api/v1/admin/driver/orders/batch_update")
                .put(RequestBody.create(WingService.JSON, json.toString()))
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        // Unlike the other updates, an error status here does not throw: every reply that is not a
        // 2xx success returns false.
        if (response.isSuccessful() && apiResponse.isSuccess()) {
            return true;
        } else if (apiResponse.isError()) {
        }
        return false;
    }
    public List<String> batchUpdateOrders(List<OrderNumberItem> items,
                                          Long secondarySignatureId,
                                          Long secondaryPhotoId,
                                          OrderStatus secondaryOrderStatus) throws JSONException, IOException {
        JSONObject json = new JSONObject();
        JSONArray orderNumbers = new JSONArray();
        // The same filter as the admin batch: only numbers whose updated flag is not TRUE are
        // sent.
        for (OrderNumberItem item : items) {
            Boolean updated = item.updated;
            if (updated == null || !updated) {
                orderNumbers.put(item.number);
            }
        }
        json.putOpt("order_numbers",orderNumbers);
        json.putOpt("order_status", secondaryOrderStatus);
        JSONObject signature = new JSONObject();
        String secondaryType = "";
        // The signature type follows the requested status: PICKED_UP gives sender_signature,
        // COMPLETED gives delivery_signature, and any other status leaves the type as an empty
        // string.
        if(secondaryOrderStatus==OrderStatus.PICKED_UP){
            secondaryType = "sender_signature";
        } else if(secondaryOrderStatus==OrderStatus.COMPLETED){
            secondaryType="delivery_signature";
        }

        // signature_id is added only when an id was given, but the order_signature object with its
        // type is attached either way.
        if(secondarySignatureId!=null){
            signature.putOpt("signature_id",secondarySignatureId);
        }

        if(secondaryPhotoId!=null){
            // A photo id equal to 1L is left out of the signature object, while any other non-null
            // id is sent.
            if (secondaryPhotoId != 1L)
                signature.putOpt("photo_id",secondaryPhotoId);
        }
        signature.putOpt("type",secondaryType);
        json.putOpt("order_signature",signature);



        Request request = WingService.getRequestBuilder("/api/v1/driver/order/batch_update_status")
                .post(RequestBody.create(WingService.JSON, json.toString()))
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        // On success the list holds the order numbers the server could not update, for example
        // ["A12","B7"]; it is empty when data or failed_order_numbers is absent, so an empty
        // result means the server reported no failures.
        if (response.isSuccessful() && apiResponse.isSuccess()) {
            List<String> failOrders = new ArrayList<>();
            if(apiResponse.getData()!=null){
                if(apiResponse.getData().has("failed_order_numbers")){
                    JSONArray array=apiResponse.getData().getJSONArray("failed_order_numbers");
                    int length = array.length();
                    for (int i=0;i<length;i++){
                        failOrders.add(array.getString(i));
                    }
                }
            }
            return failOrders;
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        // A reply that is neither a 2xx success nor an error status also throws here, so this
        // method never returns null.
        throw new RequestException("Bad request", response.code());
    }

    public ApiResponse batchUpdateOrdersStatusChange(String orderNumber, OrderStatus requestStatus) throws JSONException, IOException {
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("orderNumber", orderNumber);
        // A null or UNASSIGNED status leaves the status parameter out, so the server is asked only
        // by order number.
        if(requestStatus!=null && !requestStatus.equals(OrderStatus.UNASSIGNED))
            queryParams.put("status",requestStatus.getValue());

        Request request = WingService.getRequestBuilder("/api/v1/driver/order/detect_status",queryParams)
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);
        // The ApiResponse is returned for a success and also for a non-error failure, so callers
        // must check its status themselves; only an error status throws.
        if (response.isSuccessful() && apiResponse.isSuccess()){
            return apiResponse;
        } else if(apiResponse.isError()){
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return apiResponse;
    }

    public String cancelReasonList(OrderStatus status) throws JSONException, IOException{

        // The status value forms the last path segment, so a null status throws
        // NullPointerException before any request is made.
        Request request = WingService.getRequestBuilder("/api/v1/driver/cancellation_reasons/"+status.getValue())
                .get()
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        if (response.isSuccessful() && apiResponse.isSuccess()) {
            JSONArray data = apiResponse.getJSONArray();
            int length = data.length();
            String joined="";
            // Entries are joined with commas and no trailing comma: ["a","b","c"] becomes "a,b,c",
            // and an empty array gives an empty string.
            for (int i = 0; i < length; i++) {
                joined=joined+data.get(i);
                if (i!=length-1){
                    joined=joined+",";
                }
            }
            return joined;
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());

        }
        return null;
    }

    public Driver createProfile(User user) throws IOException {

        // the session token is sent only when the user already has one
        Map<String, String> headers = null;
        if (!TextUtils.isEmpty(user.getSessionId())) {
            headers = new HashMap<String, String>() {{
                put("Authorization", "Bearer " + user.getSessionId());
            }};
        }

        JSONObject account = new JSONObject();
        try {
            // A JSONException while filling these fields is only printed, so the request is still
            // sent with whatever fields were added before the failure.
            account.putOpt("login", user.getLogin());
            account.putOpt("first_name", user.getFirstName());
            account.putOpt("last_name", user.getLastName());
            account.putOpt("activated", true);
            account.putOpt("lang_key", AppPreferences.getLanguageKey());
            account.putOpt("email", user.getEmail());
            account.putOpt("phone", user.getPhone());
            account.putOpt("password", user.getPassword());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // No query parameters are passed, and headers stays null when the user has no session,
        // leaving the builder to apply its own defaults.
        Request request = WingService.getRequestBuilder("/api/v1/driver/create",null, headers)
                .post(RequestBody.create(WingService.JSON, account.toString()))
                .build();
        Response response = getHttpClient().newCall(request).execute();
        // A 2xx reply whose data is null or whose body is not JSON returns null, so callers cannot
        // tell those cases from other failures.
        if (response.isSuccessful()) {
            try {
                JSONObject result = new JSONObject(
                        response.body().string()
                );
                if (!result.isNull("data")) {
                    JSONObject data = result.optJSONObject("data");
                    // The new driver keeps the session the profile was created in.
                    Driver driver = new Driver(data);
                    driver.setSessionId(user.getSessionId());
                    return driver;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (response.code() == 404) {
            try {
                final JSONObject json = new JSONObject(
                        response.body().string()
                );
                throw new RequestException(json.getString("message"), response.code());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public Review createReview(Review item) throws JSONException, IOException {

        JSONObject data = new JSONObject();
        // The id goes into the body only for an existing review, and that same check below chooses
        // PUT for an update and POST for a new review.
        if (item.getId() != null) {
            data.putOpt("id", item.getId());
        }
        data.putOpt("note", item.getComment());
        data.putOpt("order_id", item.getOrderId());
        data.putOpt("star", item.getStar());
        data.putOpt("type", "driver_review");


        // The order id appears both in the path and in the body as order_id.
        String action = String.format("/api/v1/order/%s/review", item.getOrderId());


        Request.Builder requestBuilder = WingService.getRequestBuilder(action);

        Request request;
        RequestBody requestBody = RequestBody.create(WingService.JSON, data.toString());
        if (item.getId() == null) {
            request = requestBuilder.post(requestBody).build();
        } else {
            request = requestBuilder.put(requestBody).build();
        }

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        // On success the caller gets back the same Review it passed in; nothing from the server
        // reply, such as a new id, is copied onto it.
        if (response.isSuccessful() && apiResponse.isSuccess()) {
            return item;
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return null;
    }




    /**
     * Authenticates with an OTP. A non-2xx response returns null. On a 2xx response with a fail or
     * success status, whenever data is present a User is built from data.user. The body code and
     * message are copied onto the User so the caller can tell a fail from a success.
     */
    public User getAuthTokenWithOTP(String login, String password, String otp) throws IOException, JSONException {
        JSONObject data = new JSONObject();
        data.putOpt("username", login);
        data.putOpt("password", password);
        data.putOpt("otp", otp);
        data.putOpt("remember_me", true);

        Request request = WingService.getRequestBuilder("/api/v1/driver/authenticate")
                .post(RequestBody.create(WingService.JSON, data.toString()))
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        if (response.isSuccessful()) {
            JSONObject object = apiResponse.getData();
            if (apiResponse.isFail() && object != null) {
                // A fail reply whose data has no user object throws with the server message
                // instead of building a User.
                if (!object.has("user")) {
                    throw new RequestException(apiResponse.getMessage(), response.code());
                }
                // getJSONObject throws JSONException when user is missing, so on a success reply a
                // body without data.user escapes as an exception rather than null.
                User user = new User(object.getJSONObject("user"));
                user.setSessionId(object.optString("id_token"));
                user.setCode(apiResponse.getCode());
                user.setMessage(apiResponse.getMessage());
                return user;
            }
            if (apiResponse.isSuccess() && object != null) {
                User user = new User(object.getJSONObject("user"));
                user.setSessionId(object.optString("id_token"));
                user.setCode(apiResponse.getCode());
                user.setMessage(apiResponse.getMessage());
                return user;
            }
        }
        return null;
    }

    /**
     * Sends the same sign-in request as the User variants but returns only the id_token string
     * from data. The token is read on both fail and success statuses; a non-2xx reply, or a body
     * without data, returns null.
     */
    public String getAuthToken(String login, String password) throws IOException, JSONException {
        JSONObject data = new JSONObject();
        data.putOpt("username", login);
        data.putOpt("password", password);
        data.putOpt("remember_me", true);

        Request request = WingService.getRequestBuilder("/api/v1/driver/authenticate")
                .post(RequestBody.create(WingService.JSON, data.toString()))
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        if (response.isSuccessful()) {

            JSONObject object = apiResponse.getData();

            if (apiResponse.isFail()) {
                if (object != null) {
                    if (object != null) {
                        return object.optString("id_token");
                    } else {
                        throw new RequestException(apiResponse.getMessage(), response.code());
                    }
                }
            } else if (apiResponse.isSuccess()) {
                if (object != null) {
                    return object.optString("id_token");
                }
            }

        }
        return null;
    }

    /**
     * The expiry ("exp", in seconds) that the server wrote into the token's payload, or null when
     * the token can't be read.
     */
    public Date getTokenExpirationDate(String authToken) {
        try {
            // The token is split on dots and the second segment, the payload, is decoded as
            // URL-safe Base64 without padding, then read as JSON.
            String payload = new String(android.util.Base64.decode(authToken.split("\\.")[1],
                    android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING), "UTF-8");
            // exp counts seconds while Date takes milliseconds, so exp 100 becomes new
            // Date(100000). A null token, a token with no dot, or bad Base64 throws a
            // RuntimeException that the catch turns into null.
            return new Date(new JSONObject(payload).getLong("exp") * 1000L);
        } catch (IOException | JSONException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Follows the same rules as getAuthTokenWithOTP, without sending an otp field, except that an
     * error reply (such as a wrong password) throws RequestException with its HTTP code.
     */
    public User getAuthTokenWithUser(String login, String password) throws IOException, JSONException {
        JSONObject data = new JSONObject();
        data.putOpt("username", login);
        data.putOpt("password", password);
        data.putOpt("remember_me", true);

        Request request = WingService.getRequestBuilder("/api/v1/driver/authenticate")
                .post(RequestBody.create(WingService.JSON, data.toString()))
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        if (response.isSuccessful()) {
            JSONObject object = apiResponse.getData();
            if (apiResponse.isFail() && object != null) {
                if (!object.has("user")) {
                    throw new RequestException(apiResponse.getMessage(), response.code());
                }
                User user = new User(object.getJSONObject("user"));
                user.setSessionId(object.optString("id_token"));
                user.setCode(apiResponse.getCode());
                user.setMessage(apiResponse.getMessage());
                return user;
            }
            if (apiResponse.isSuccess() && object != null) {
                User user = new User(object.getJSONObject("user"));
                user.setSessionId(object.optString("id_token"));
                user.setCode(apiResponse.getCode());
                user.setMessage(apiResponse.getMessage());
                return user;
            }
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return null;
    }

    /**
     * The order id is sent both in the path and as the orderId query parameter. Only the
     * first call log in data.list is returned, and an empty list throws JSONException.
     */
    public CallLogItem getCallLogOrder(Long orderId) throws JSONException, IOException {
        // A null id returns null before any request is built.
        if (orderId == null) return null;

        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("orderId", orderId);
        // The source and call type are fixed, so only outgoing calls logged by the driver app are
        // asked for.
        queryParams.put("callSourceType", "driver_app");
        queryParams.put("callType", "outgoing");
        String action = String.format("/api/v1/order/%s/call-logs", orderId);
        Request request = WingService.getRequestBuilder(action, queryParams)
                .get()
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        if (response.isSuccessful() && apiResponse.isSuccess()) {
            JSONObject data = apiResponse.getData();
            // getJSONArray throws JSONException when data has no list key, just as reading index 0
            // throws on an empty list.
            JSONArray list = data.getJSONArray("list");
            return new CallLogItem(list.getJSONObject(0));


        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }

        return null;
    }

    public ArrayList<CityItem> getCity(int countryId) throws JSONException, IOException {

        // The country id is formatted into the query string with page 0 and size 1000, so one
        // request returns at most the first 1000 cities.
        String action = String.format("/api/v2/public/cities?country_id=%s&page=0&size=1000", countryId);

        Request request = WingService.getRequestBuilder(action)
                .get()
                .build();
        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        // Each array element becomes one CityItem, in server order; a malformed element throws
        // JSONException and stops the whole list.
        if (response.isSuccessful() && apiResponse.isSuccess()) {
            JSONArray array = apiResponse.getJSONArray();
            ArrayList<CityItem> list = new ArrayList<CityItem>();
            int length = array.length();
            for (int i = 0; i < length; i++) {
                list.add(new CityItem(array.getJSONObject(i)));
            }
            return list;

        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return null;

    }

    public ArrayList<MarketPlaceItem> getCountry() throws JSONException, IOException {
        String action = "/api/v1/public/supported_countries";
        Request request = WingService.getRequestBuilder(action).get().build();
        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);
        if (response.isSuccessful() && apiResponse.isSuccess()) {
            JSONArray array = apiResponse.getJSONArray();
            ArrayList<MarketPlaceItem> marketPlaceItems = new ArrayList<>();
            int length = array.length();
            for (int i = 0; i < length; i++) {
                // Each element is read on its own, so an entry that is not an object or lacks a
                // country object is skipped instead of failing the list.
                try {
                    // only the marketplace of country id 191 is listed
                    JSONObject data = array.getJSONObject(i).getJSONObject("country");
                    // optLong yields 0 when the country has no id, so such entries are dropped as
                    // well.
                    if(data.optLong("id")==191)
                    marketPlaceItems.add(new MarketPlaceItem(array.getJSONObject(i)));
                }catch ( JSONException | NullPointerException  e){

                }
            }
            return marketPlaceItems;

        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return null;

    }
    public Driver getDriverProfileWithToken(String token) throws IOException, JSONException {

        Map<String, String> headers = null;
        // With a null or empty token no Authorization header is added here, which is the case
        // getProfile relies on.
        if (!TextUtils.isEmpty(token)) {
            headers = new HashMap<String, String>() {{
                put("Authorization", "Bearer " + token);
            }};
        }


        Request request = WingService.getRequestBuilder("/api/v1/driver/account",null,headers)
                .get()
                .build();
        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);
        if (response.isSuccessful()) {
            JSONObject data = apiResponse.getData();
            // A profile whose marketplace_id differs from PermissionUtils.getMarketplaceId()
            // returns null, so a login from another marketplace is refused; a missing or null
            // marketplace_id skips this check.
            if(!data.isNull("marketplace_id")) {
                if (data.getInt("marketplace_id")!=PermissionUtils.getMarketplaceId().intValue()) {
                    return null;
                }
            }
            Driver item = new Driver(data);

            // The token is copied in only when the parsed Driver has no session id; with a null
            // token, as from getProfile, the session id stays null.
            if(item.getSessionId() == null){
                item.setSessionId(token);
            }


            return item;
        } else if (response.code() == 404 && apiResponse.getData() != null && apiResponse.getData().has("user")) {
            // The login has no driver profile yet; the caller may create one for this user.
            User user = new User(apiResponse.getData().getJSONObject("user"));
            user.setSessionId(token);
            throw new CustomerNotFoundException(apiResponse.getMessage(), response.code(), user);
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return null;
    }

    public List<DriverInfo> getDrivers(int page, String search) throws IOException, JSONException {

        List<DriverInfo> driverInfos = new ArrayList<>();

        // A TreeMap keeps the parameters in key order: marketplaceId, page, search, size, status.
        Map<String, Object> queryParams = new TreeMap<>();
        queryParams.put("page", page);
        // Pages are fixed at 20 drivers, and only active drivers of the stored marketplace are
        // asked for.
        queryParams.put("size", 20);
        queryParams.put("search", search);
        queryParams.put("status", "active");
        queryParams.put("marketplaceId", AppPreferences.getMarketplaceId());
        String action = "/api/v1/driver/drivers";
        Request request = WingService.getRequestBuilder(action,queryParams)
                .get()
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        if (response.isSuccessful() && apiResponse.isSuccess()) {
            JSONObject data = apiResponse.getData();
            // The supplier object sits beside the driver list, and its id and name are copied onto
            // each DriverInfo because the list entries do not carry them.
            JSONObject courier_company = data.getJSONObject("supplier");
            String courier_company_name = courier_company.optString("name");
            Long courier_company_id = courier_company.optLong("id");
            JSONArray array = data.getJSONObject("drivers").getJSONArray("list");
            int length = array.length();
            for (int i = 0; i < length; i++) {
                DriverInfo item = new DriverInfo(array.getJSONObject(i));
                item.setCourierCompanyId(courier_company_id);
                item.setCourierCompanyName(courier_company_name);
                // The signed-in driver is dropped from the list, so it never offers itself as a
                // choice. For example ids 5 and 7 with current driver 7 give a list holding only
                // 5.
                if(!item.getId().equals(AppPreferences.getDriver().getDriverId())) {
                    driverInfos.add(item);
                }
            }
            return driverInfos;

        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return null;
    }
    public String getImageUrl(Long id) throws JSONException, IOException {
        // A null id returns null without a request; the success result is data read as a plain
        // string.
        if (id == null) return null;
        String action = String.format("/api/v1/file/attachment-url/%s", id);

        Request request = WingService.getRequestBuilder(action)
                .get()
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        if (response.isSuccessful() && apiResponse.isSuccess()) {
            return apiResponse.getString();
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }

        return null;
    }

    public ArrayList<String>getImageUrls(ArrayList<Long> ids) throws JSONException, IOException {
        // A null or empty list returns null before any request.
        if (ids == null || ids.isEmpty()) return null;
        Iterator<Long> iterator = ids.iterator();
        String ListId = "";
        while (iterator.hasNext()) {
            Long id = iterator.next();
            // Ids are joined with commas and no leading comma: for [3, 8, 9] the first pass
            // appends 3, later passes append ",8" and ",9", giving "3,8,9".
            ListId = ListId + (!TextUtils.isEmpty(ListId)? (","+id):id);
        }

        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("attachment_ids", ListId);
        String action = "/api/v1/file/multiple-attachment-url";
        Request request = WingService.getRequestBuilder(action,queryParams)
                .get()
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        if (response.isSuccessful() && apiResponse.isSuccess()) {

            JSONArray dataResponse= apiResponse.getJSONArray();
            ArrayList<String> urls=new ArrayList<>();
            int length=dataResponse.length();
            // URLs are returned in the order the server lists them; the method does not match them
            // back to the ids.
            for (int i=0;i<length;i++) {
                String url=dataResponse.getString(i);
                urls.add(url);
            }
            return urls;
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }

        return null;
    }

    public ArrayList<OrderItem> getJobItems(Long id) throws IOException {
        String action = String.format("/api/v1/driver/job_orders/%s", id);
        Request request = WingService.getRequestBuilder(action)
                .get()
                .build();

        Response response = getHttpClient().newCall(request).execute();
        // The reply is mapped onto OrdersWrapper, and the method returns data.list from it.
        ApiResponse<OrdersWrapper> apiResponse = new ApiResponse(response, OrdersWrapper.class);

        if (response.isSuccessful() && apiResponse.isSuccess()) {
            return apiResponse.getObject().getData().getList();

        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());

        }
        return null;
    }
    public MarketplaceSettings getMarketplaceSettings() throws IOException, JSONException {

        // The settings need two replies in order: the active map provider for this device type
        // first, then the driver settings.
        Request requestMapProvider=WingService.getRequestBuilder("/api/v1/map_geo_provider/mobile/active_map_provider?device_type=DRIVER_ANDROID")
                .get()
                .build();
        Response mapProviderResponse = getHttpClient().newCall(requestMapProvider).execute();
        ApiResponse mapProviderApiResponse = new ApiResponse(mapProviderResponse);
        // The settings request is sent only after the map provider reply succeeds; a provider
        // reply that is neither success nor error returns null without the second call.
        if (mapProviderResponse.isSuccessful() && mapProviderApiResponse.isSuccess()) {
            JSONObject map_provider=mapProviderApiResponse.getData();

            Request request=WingService.getRequestBuilder("/api/v1/driver/m_settings")
                    .get()
                    .build();

            Response response = getHttpClient().newCall(request).execute();
            ApiResponse apiResponse = new ApiResponse(response);

            if (response.isSuccessful() && apiResponse.isSuccess()){
                JSONObject settings=apiResponse.getData();
                // Both data objects are passed together, so MarketplaceSettings is built only when
                // both requests succeed.
                return new MarketplaceSettings(settings,map_provider);

            } else if (apiResponse.isError()) {
                throw new RequestException(apiResponse.getMessage(), response.code());
            }


        } else if (mapProviderApiResponse.isError()) {
            throw new RequestException(mapProviderApiResponse.getMessage(), mapProviderResponse.code());
        }

        return null;
    }

    public OrderItem getOrder(Long orderId) throws IOException {

        String action = String.format("/api/v2/driver/order/%s", orderId);
        Request request = WingService.getRequestBuilder(action)
                .get()
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse<OrderWrapper> apiResponse = new ApiResponse(response, OrderWrapper.class);

        if (response.isSuccessful() && apiResponse.isSuccess()) {
            OrderItem orderItem = apiResponse.getObject().getData();
            // A null order is returned as null; otherwise each history entry is given the parent
            // order id, since the reply does not set it on the entries.
            if (orderItem == null) {

            } else {
                if (orderItem.getHistoryItems() != null) {
                    for (HistoryItem historyItem : orderItem.getHistoryItems()) {
                        historyItem.setOrderId(orderItem.getId());
                    }
                }
            }

            return orderItem;
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return null;
    }

    public String getAirWayBill(Long orderId) throws JSONException, IOException {
        Map<String, Object> queryParams = new HashMap<>();
        // The single order id is sent as the ids query parameter, and the label text is read from
        // data.value.
        queryParams.put("ids", orderId);

        String action = "/api/v1/admin/orders/airwaybill-zebra/";
        Request request = WingService.getRequestBuilder(action, queryParams)
                .get()
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        if (response.isSuccessful() && apiResponse.isSuccess()){
            return apiResponse.getData().optString("value");
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return null;
    }

    public OrderItem getOrderByBarcode(String barCode) throws IOException {
        // The local store is checked first, and the network is used only when no stored order
        // matches the barcode.
        OrderItem storedOrder = AbstractOrderItem.getByIdBarcode(barCode);
        if (storedOrder != null) {
            return storedOrder;
        }

        // The barcode is appended to the path as given, with no encoding.
        String action = "/api/v1/driver/order/barcode/" + barCode;
        Request request = WingService.getRequestBuilder(action)
                .get()
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse<OrderWrapper> apiResponse = new ApiResponse(response, OrderWrapper.class);

        if (response.isSuccessful() && apiResponse.isSuccess()) {
            OrderItem orderItem = apiResponse.getObject().getData();
            if (orderItem == null) {

            } else {
                if (orderItem.getHistoryItems() != null) {
                    for (HistoryItem historyItem : orderItem.getHistoryItems()) {
                        historyItem.setOrderId(orderItem.getId());
                    }
                }
            }

            return orderItem;
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return null;
    }

    public PageIterator<OrderItem> getOrders(int page, int tab, Collection<OrderStatus> statusList, int size) throws IOException {
        // This overload asks only for orders of type ORDER.
        return getOrders(page,tab,statusList,Collections.singletonList(OrderType.ORDER),size);
    }

    public PageIterator<OrderItem> getOrders(int page, int tab, Collection<OrderStatus> statuses, Collection<OrderType> types, int size) throws IOException {
        PageIterator<OrderItem> pageIterator = createPageIterator();
        String status="";
        // Status values are joined with commas, for example two statuses give "a,b"; null or empty
        // statuses leave the parameter out so no status filter is sent.
        if(statuses!=null && !statuses.isEmpty()) {
            for(OrderStatus orderStatus:statuses) {
                status=status+(!TextUtils.isEmpty(status)?(","+orderStatus.getValue()):orderStatus.getValue());
            }
        }
        String type="";
        // types is iterated without a null check, so it must be non-null; an empty collection
        // sends an empty types value.
        for(OrderType orderType:types){
            type=type+(!TextUtils.isEmpty(type)?(","+orderType.getValue()):orderType.getValue());
        }

        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("size", size);
        queryParams.put("page", page);
        queryParams.put("tab",tab);
        if (!TextUtils.isEmpty(status)) {
            queryParams.put("status", status);
        }
        // Tab 4 sorts by completed_date with no direction given; every other tab sorts by
        // created_date descending.
        if (tab==4){
            queryParams.put("order_by","completed_date");
        } else {
            queryParams.put("order_by","created_date");
            queryParams.put("order_by_direction", "desc");
        }
        queryParams.put("types", type);

        String action = "/api/v2/driver/full/orders";
        Request request = WingService.getRequestBuilder(action, queryParams)
                .get()
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse<OrdersWrapper> apiResponse = new ApiResponse(response, OrdersWrapper.class);

        if (response.isSuccessful() && apiResponse.isSuccess()) {
            pageIterator.setItems(apiResponse.getObject().getData().getList());
            if (pageIterator.getItems() != null) {
                for (OrderItem orderItem : pageIterator.getItems()) {
                    if (orderItem.getHistoryItems() != null) {
                        for (HistoryItem historyItem : orderItem.getHistoryItems()) {
                            historyItem.setOrderId(orderItem.getId());
                        }
                    }
                }
            }
            int size_array = pageIterator.getItems() == null ? 0 : pageIterator.getItems().size();
            // The server total is kept only when it exceeds the requested page size; otherwise the
            // total is the number of items returned. With size 20 and server total 45 the total is
            // 45, and with total 12 and 12 items it is 12.
            if (apiResponse.getObject().getData().getTotal() > size) {
                pageIterator.setTotal(apiResponse.getObject().getData().getTotal());
            } else {
                pageIterator.setTotal(size_array);
            }
            return pageIterator;
        } else if (apiResponse.isError()) {
            // An error status is only logged, and the method returns null instead of throwing.
            Timber.d("OrderFetching exception");
        }
        return null;
    }

    public PageIterator<OrderItem> getOrdersRevamp(int page, int tab, Collection<OrderStatus> statuses, Collection<OrderType> types, int size) throws IOException {
        PageIterator<OrderItem> pageIterator = createPageIterator();
        String status="";
        if(statuses!=null && !statuses.isEmpty()) {
            for(OrderStatus orderStatus:statuses) {
                status=status+(!TextUtils.isEmpty(status)?(","+orderStatus.getValue()):orderStatus.getValue());
            }
        }
        String type="";
        for(OrderType orderType:types){
            type=type+(!TextUtils.isEmpty(type)?(","+orderType.getValue()):orderType.getValue());
        }

        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("size", size);
        queryParams.put("page", page);
        queryParams.put("tab",tab);
        if (!TextUtils.isEmpty(status)) {
            queryParams.put("status", status);
        }

        if (tab==4){
            queryParams.put("order_by","completed_date");
        } else {
            queryParams.put("order_by","created_date");
            queryParams.put("order_by_direction", "desc");
        }
        queryParams.put("types", type);

        String action = "/api/v2/driver/full/orders";
        Request request = WingService.getRequestBuilder(action, queryParams)
                .get()
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse<OrdersWrapper> apiResponse = new ApiResponse(response, OrdersWrapper.class);

        if (response.isSuccessful() && apiResponse.isSuccess()) {
            int total=apiResponse.getObject().getData().getTotal();
            // Only tab 4 with page size 20 keeps the first response and pages normally; any other
            // combination is answered by a second request.
            if (size==20&&tab==4){
                return completedOrderFragmentSync(pageIterator,apiResponse,page,tab,statuses,types,total);
            }else {
                // refetch with the full total as page size
                return orderFragmentSync(page,tab,statuses,types,total);
            }
        } else if (apiResponse.isError()) {
            Timber.d("OrderFetching exception");
        }
        return null;
    }

    private PageIterator<OrderItem> completedOrderFragmentSync(PageIterator<OrderItem> pageIterator, ApiResponse<OrdersWrapper> apiResponse, int page, int tab, Collection<OrderStatus> statuses, Collection<OrderType> types, int total) {
        // apiResponse is the same reply total was read from, so the comparison below cannot be
        // true and the total becomes the count of returned items.
        pageIterator.setItems(apiResponse.getObject().getData().getList());
        // A null item list skips the history linking and returns null.
        if (pageIterator.getItems()!=null) {
            for (OrderItem orderItem : pageIterator.getItems()) {
                if (orderItem.getHistoryItems() != null) {
                    for (HistoryItem historyItem : orderItem.getHistoryItems()) {
                        historyItem.setOrderId(orderItem.getId());
                    }
                }
            }
            int size=pageIterator.getItems().size();
            if (apiResponse.getObject().getData().getTotal()>total) {
                pageIterator.setTotal(apiResponse.getObject().getData().getTotal());
            } else {
                pageIterator.setTotal(size);
            }
            return pageIterator;

        }else {
            if (apiResponse.isError()) {
                Timber.d("OrderFetching exception");
            }
        }
        return null;
    }

    private PageIterator<OrderItem> orderFragmentSync(int page, int tab, Collection<OrderStatus> statuses, Collection<OrderType> types, int size) {
        PageIterator<OrderItem> pageIterator = createPageIterator();
        String status="";
        if(statuses!=null && !statuses.isEmpty()) {
            for(OrderStatus orderStatus:statuses) {
                status=status+(!TextUtils.isEmpty(status)?(","+orderStatus.getValue()):orderStatus.getValue());
            }
        }
        String type="";
        for(OrderType orderType:types){
            type=type+(!TextUtils.isEmpty(type)?(","+orderType.getValue()):orderType.getValue());
        }

        Map<String, Object> queryParams = new HashMap<>();
        // size here is the total from the first request, so all matching orders come back on one
        // page. With size 10 and total 57 the second request asks for size 57 at the same page
        // number.
        queryParams.put("size", size);
        queryParams.put("page", page);
        queryParams.put("tab",tab);
        if (!TextUtils.isEmpty(status)) {
            queryParams.put("status", status);
        }
        if (tab==4){
            queryParams.put("order_by","completed_date");
        } else {
            queryParams.put("order_by","created_date");
            queryParams.put("order_by_direction", "desc");
        }
        queryParams.put("types", type);

        String action = "/api/v2/driver/full/orders";
        Request request = WingService.getRequestBuilder(action, queryParams)
                .get()
                .build();
        // An IOException is printed and turns into null, unlike the public methods that propagate
        // it.
        Response response = null;
        try {
            response = getHttpClient().newCall(request).execute();
            ApiResponse<OrdersWrapper> apiResponse = new ApiResponse(response, OrdersWrapper.class);

            if (response.isSuccessful() && apiResponse.isSuccess()){
                pageIterator.setItems(apiResponse.getObject().getData().getList());
                if (pageIterator.getItems() != null) {
                    for (OrderItem orderItem : pageIterator.getItems()) {
                        if (orderItem.getHistoryItems() != null) {
                            for (HistoryItem historyItem : orderItem.getHistoryItems()) {
                                historyItem.setOrderId(orderItem.getId());
                            }
                        }
                    }
                }
                int size_array = pageIterator.getItems().size();
                // The server total wins only if it has grown since the first request: 57 then 60
                // gives 60, while an unchanged total gives the item count.
                if (apiResponse.getObject().getData().getTotal() > size) {
                    pageIterator.setTotal(apiResponse.getObject().getData().getTotal());
                } else {
                    pageIterator.setTotal(size_array);
                }
                return pageIterator;
            }else {
                if (apiResponse.isError()) {
                    Timber.d("OrderFetching exception");
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public Boolean acceptOrder(Long orderId) throws JSONException, IOException {
        JSONObject data = new JSONObject();
        // The enum name is lowercased for the body, so ACCEPTED is sent as "accepted" through the
        // private status update.
        data.putOpt("status", OrderStatus.ACCEPTED.name().toLowerCase());
        return updateOrderStatus(orderId, data.toString());
    }

    public Boolean sendCustomerFeedback(Long orderId, Integer rating, String message) {
        return false;
    }

    public Boolean sendRequestLocation(Long orderId, Boolean customer) throws IOException, JSONException {
        String action;

        // A true flag targets the sender's location and false the recipient's; a null flag throws
        // NullPointerException when unboxed.
        if(customer){
            action = String.format("/api/v1/driver/order/%s/sender/location", orderId);
        } else {
            action = String.format("/api/v1/driver/order/%s/recipient/location", orderId);
        }

        Request request = WingService.getRequestBuilder(action)
                .get()
                .build();
        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        if (response.isSuccessful() && apiResponse.isSuccess()){
            return Boolean.TRUE;
        } else if(apiResponse.isError()){
            throw new RequestException(apiResponse.getMessage(), response.code());

        }
        return Boolean.FALSE;
    }

    public boolean smsVerification(String orderNumber,String verificationCode) throws JSONException, IOException {

        // The order number fills the path and the verification code is appended as the
        // verification_code query value.
        String action = String.format("/api/v1/driver/order_sms_verification/%s?verification_code="+verificationCode, orderNumber);

        Request request = WingService.getRequestBuilder(action)
                .post(RequestBody.create(WingService.JSON, ""))
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        if (response.isSuccessful() && apiResponse.isSuccess()){
            JSONObject data = apiResponse.getData();
            // The result is data.verified; a success reply without that key throws JSONException.
            return data.getBoolean("verified");
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return false;
    }

    public Boolean transferOrders(DriverInfo driverInfo, List<OrderItem> selected) throws JSONException, IOException {
        // An empty selection returns FALSE without a request.
        if (selected.size() > 0) {
            JSONArray order_numbers = new JSONArray();
            JSONObject data = new JSONObject();

            // The body names the target driver and the supplier held on the DriverInfo, plus the
            // order numbers of all selected orders.
            for (OrderItem orderItem : selected) {
                order_numbers.put(orderItem.getOrderNumber());
            }
            JSONObject driver = new JSONObject();
            driver.putOpt("id", driverInfo.getId());
            driver.putOpt("name", driverInfo.getDrivername());
            data.putOpt("driver", driver);

            JSONObject supplier = new JSONObject();
            supplier.putOpt("id", driverInfo.getCourierCompanyId());
            supplier.putOpt("name", driverInfo.getCourierCompanyName());
            data.putOpt("supplier", supplier);
            data.putOpt("order_numbers", order_numbers);

            String action = "/api/v1/driver/warehouse";

            Request request = WingService.getRequestBuilder(action)
                             .post(RequestBody.create(WingService.JSON, data.toString()))
                            .build();

            Response response = getHttpClient().newCall(request).execute();
            ApiResponse apiResponse = new ApiResponse(response);

            if (response.isSuccessful() && apiResponse.isSuccess()) {
                return Boolean.TRUE;
            } else if (apiResponse.isError()) {
                throw new RequestException(apiResponse.getMessage(), response.code());

            }
        }
        return Boolean.FALSE;
    }

    public List<ChargeItem> updateChargeItemsStatus(Long orderId, List<ReceiveChargeItem> changedReceiveChargeItems) throws JSONException, IOException {
        // A null list returns null without a request.
        if (changedReceiveChargeItems == null) return null;
        JSONArray items = new JSONArray();
        for (ReceiveChargeItem item : changedReceiveChargeItems) {
            JSONObject data = com.miretor.wingdriver.data.JSON.chargeItemToJson(item);
            items.put(data);
        }

        List<ChargeItemDTO> chargeItems = new ArrayList<>();
        // Each changed item becomes one DTO carrying only its charge id and charge type, with no
        // attachment, receipt or request id, and the payment is sent as CASH.
        for (ReceiveChargeItem item : changedReceiveChargeItems) {
            ChargeItemDTO itemDTO = new ChargeItemDTO(item.getChargeId(), null, null, true, null, item.getChargeType());
            chargeItems.add(itemDTO);
        }
        ProofPaymentRequest request = new ProofPaymentRequest(PaymentType.CASH, chargeItems);

        String action = String.format("/api/v2/driver/order/%s/receive_payment", orderId);

        Request httpRequest = WingService.getRequestBuilder(action)
                .put(RequestBody.create(WingService.JSON, new Gson().toJson(request)))
                .build();

        Response response = getHttpClient().newCall(httpRequest).execute();
        ApiResponse<ChargeItemsWrapper> apiResponse = new ApiResponse<>(response, ChargeItemsWrapper.class);
        // Any non-2xx reply returns null unless its body carries an error status, which throws; a
        // 2xx reply returns the server's updated charge list.
        if (!response.isSuccessful() || !response.isSuccessful()) {
            if (apiResponse.isError()) {
                throw new RequestException(apiResponse.getMessage(), response.code());

            }
            return null;
        }


        return apiResponse.getObject().getData().getList();
    }

    public List<ChargeItem> updateChargeItemsStatus(Long orderId, List<ReceiveChargeItem> changedReceiveChargeItems, PaymentType paymentType, String receipt, Long attachmentId, String requestId) throws JSONException, IOException {
        if (changedReceiveChargeItems == null) return null;

        List<ChargeItemDTO> chargeItems = new ArrayList<>();
        for (ReceiveChargeItem item : changedReceiveChargeItems) {
            // The same attachment id, receipt and request id are attached to every charge item in
            // the list.
            ChargeItemDTO itemDTO = new ChargeItemDTO(item.getChargeId(), attachmentId, receipt, true, requestId, item.getChargeType());
            chargeItems.add(itemDTO);
        }
        // The payment type comes from the caller here instead of the fixed CASH of the other
        // overload.
        ProofPaymentRequest request = new ProofPaymentRequest(paymentType, chargeItems);

        String action = String.format("/api/v2/driver/order/%s/receive_payment", orderId);

        Request httpRequest = WingService.getRequestBuilder(action)
                .put(RequestBody.create(WingService.JSON, new Gson().toJson(request)))
                .build();

        Response response = getHttpClient().newCall(httpRequest).execute();
        ApiResponse<ChargeItemsWrapper> apiResponse = new ApiResponse<>(response, ChargeItemsWrapper.class);
        if (!response.isSuccessful() || !response.isSuccessful()) {
            if (apiResponse.isError()) {
                throw new RequestException(apiResponse.getMessage(), response.code());
            }
            return null;
        }

        return apiResponse.getObject().getData().getList();
    }

    public Boolean updateDutyStatus(String status) throws JSONException, IOException {
        JSONObject obj = new JSONObject();
        // The status is sent twice, in the body and as the last path segment.
        obj.putOpt("status", status);

        String action = String.format("/api/v1/driver/update/duty_status/%s", status);

        Request request = WingService.getRequestBuilder(action)
                .post(RequestBody.create(WingService.JSON, obj.toString()))
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        if (response.isSuccessful() && apiResponse.isSuccess()) {
            return Boolean.TRUE;
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());

        }
        return Boolean.FALSE;
    }

    public boolean updateDutyStatusByLocation(Location location, String address) throws JSONException, IOException {
        JSONObject obj = new JSONObject();
        // Coordinates come straight from the Location and go with the caller's address; a null
        // location throws before any request.
        obj.put("lat", location.getLatitude());
        obj.put("lon", location.getLongitude());
        obj.put("address", address);

        String action = "/api/v1/driver/update/duty_status/location";

        Request request = WingService.getRequestBuilder(action)
                .post(RequestBody.create(WingService.JSON, obj.toString()))
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        if (response.isSuccessful() && apiResponse.isSuccess()) {
            return true;
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());

        }
        return false;
    }

    public Boolean updateFetchItem(Long orderId, FetchItem item) throws JSONException, IOException {
        JSONObject data = new JSONObject();
        data.put("actual_photo", item.getActualImgUrl());
        data.put("actual_price", item.getActualPrice());
        data.put("approx_price", item.getApproxPrice());
        data.put("desc", item.getItemDescription());
        data.put("actual_description", item.getActualDesc());
        data.put("id", item.getId());
        data.put("message", item.getMessage());
        data.put("name", item.getItemName());
        data.put("actual_name", item.getActualName());
        data.put("shop_name", item.getShopName());
        // The status sent is always AWAITING_CONFIRMATION, whatever status the item holds.
        data.put("status", FetchItemStatus.AWAITING_CONFIRMATION);
        data.put("match_type", item.getMatchTypeEnum());
        String action = String.format("/api/v1/driver/order/%s/fetch_item", orderId);

        Request request = WingService.getRequestBuilder(action)
                .put(RequestBody.create(WingService.JSON, data.toString()))
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        if (response.isSuccessful() && apiResponse.isSuccess()) {
            return Boolean.TRUE;
        } else if (apiResponse.isError() || apiResponse.isFail()) {
            throw new RequestException(apiResponse.getMessage(), response.code());

        }
        return Boolean.FALSE;
    }

    public boolean updateJobOrdersChargeItemsStatus(List<ReceiveChargeItem> items) throws JSONException, IOException {
        // A null list returns false without a request.
        if (items == null) return false;

        JSONArray itemsArray = new JSONArray();
        for (ReceiveChargeItem item : items) {
            JSONObject data = com.miretor.wingdriver.data.JSON.chargeItemToJson(item);
            itemsArray.put(data);
        }

        String action = "/api/v1/driver/job_orders/receive_payment";

        Request request = WingService.getRequestBuilder(action)
                .put(RequestBody.create(WingService.JSON, itemsArray.toString()))
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response, ChargeItemsWrapper.class);
        // Success is judged by the HTTP code alone; the body is read only to throw on an error
        // status.
        if (!response.isSuccessful() || !response.isSuccessful()) {
            if (apiResponse.isError()) {
                throw new RequestException(apiResponse.getMessage(), response.code());
            }
            return false;
        }

        return true;
    }

    public Boolean updateJobStatus(JobUpdateDTO item) throws JSONException, IOException {
        // A job with no status returns FALSE without a request.
        if (item.getStatus() == null) {
            return Boolean.FALSE;
        }

        // The whole DTO is serialized with the shared GsonHolder instance, and its id forms the
        // path.
        String json = GsonHolder.gson.toJson(item);

        String action = String.format("/api/v1/driver/job/%s", item.getId());

        Request request = WingService.getRequestBuilder(action)
                .put(RequestBody.create(WingService.JSON, json))
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        // Any 2xx reply counts as success regardless of body status.
        if (response.isSuccessful()) {
            return Boolean.TRUE;
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return Boolean.FALSE;
    }

    public Boolean updateOrderPaymentMPOS(OrderItem order, ArrayList<ReceiveChargeItem> changedReceiveChargeItems, String receipt, String requestId) throws IOException {

        List<ChargeItemDTO> chargeItems = new ArrayList<>();
        // Every changed charge gets the same receipt and request id, and the payment is sent as
        // POS; the list must be non-null.
        for (ReceiveChargeItem item : changedReceiveChargeItems) {
            ChargeItemDTO itemDTO = new ChargeItemDTO(item.getChargeId(), null, receipt, true, requestId, item.getChargeType());
            chargeItems.add(itemDTO);
        }
        ProofPaymentRequest request = new ProofPaymentRequest(PaymentType.POS, chargeItems);

        Request actionRequest = WingService.getRequestBuilder(String.format("/api/v2/driver/order/%s/receive_payment", order.getId()))
                .put(RequestBody.create(WingService.JSON, new Gson().toJson(request)))
                .build();
        Response response = getHttpClient().newCall(actionRequest).execute();
        // Only the HTTP code decides the result; an error body does not throw.
        return response.isSuccessful();
    }

    public Boolean updateOrderStatus(HistoryItem item) throws JSONException, IOException {
        if (item.getStatus() == null) {
            return Boolean.FALSE;
        }

        JSONObject data = new JSONObject();
        data.putOpt("status", item.getStatus().getValue());
        // A missing event date falls back to the current time.
        data.putOpt("event_date", DateUtils.formatDate(item.getDate()!=null?item.getDate():new Date()));
        // Cancelled and failed statuses send both the driver note and the chosen cancellation
        // reason.
        if (Arrays.asList(OrderStatus.DRIVER_CANCELLED, OrderStatus.PICKUP_FAILED, OrderStatus.DELIVER_FAILED).contains(item.getStatus())) {
            data.putOpt("driver_cancellation_note", item.getDriverCancellationNote());
            data.putOpt("cancellation_reason", item.getCancellationReason());
        }
        // For these three statuses the driver note fills both fields, so cancellation_reason
        // repeats the note text.
        if (item.getStatus() == OrderStatus.DELIVERY_REJECTED || item.getStatus() == OrderStatus.FUTURE_DELIVERY_REQUESTED || item.getStatus() == OrderStatus.OTHER_REASON) {
            data.putOpt("driver_cancellation_note", item.getDriverCancellationNote());
            data.putOpt("cancellation_reason", item.getDriverCancellationNote());
        }
        // A rejection sends only the note, without a reason.
        if (item.getStatus() == OrderStatus.REJECTED) {
            data.putOpt("driver_cancellation_note", item.getDriverCancellationNote());
        }
        if (item.getStatus() == OrderStatus.COMPLETED && item.getActualDeliveryOption() != null) {
            data.put("actual_delivery_option", item.getActualDeliveryOption().getJsonValue());
        }
        SignatureItem signatureItem = null;
        // Completed and returned-to-origin orders look up the stored delivery signature, and
        // pickups look up the sender signature; other statuses send no signature.
        if (item.getStatus() == OrderStatus.COMPLETED || item.getStatus() == OrderStatus.RETURNED_TO_ORIGIN) {
            String eventType = "delivery_signature";
            try {
                // blockingFirst waits on the current thread for the stored signature, and throws
                // NoSuchElementException when none exists, which is only logged.
                signatureItem = AbstractSignatureItem.getSignatureItemByOrderIdAndType(item.getOrderId(), eventType).blockingFirst();
            } catch (NoSuchElementException e) {
                Timber.e(e);
            }
            // Only a signature not flagged local is attached to the body.
            if (signatureItem != null&&!signatureItem.isLocal()) {
                data.putOpt("signature", signatureObject(signatureItem));
            }
        } else if (item.getStatus()== OrderStatus.PICKED_UP){
            String eventType  = "sender_signature";
            try {
                signatureItem = AbstractSignatureItem.getSignatureItemByOrderIdAndType(item.getOrderId(), eventType).blockingFirst();
            } catch (NoSuchElementException e) {
                Timber.e(e);
            }
            if (signatureItem != null&&!signatureItem.isLocal()) {
                data.putOpt("signature", signatureObject(signatureItem));
            }
        }
        boolean result = updateOrderStatus(item.getOrderId(), data.toString());
        // the signature was sent with the status, so the stored copy is no longer needed
        if (result && signatureItem != null) {
            // The stored signature is deleted whenever one was found and the update succeeded,
            // including a local one that was not attached to the body.
            AbstractSignatureItem.delete(signatureItem);
        }
        return result;
    }

    private boolean updateOrderStatus(Long orderId, String body) throws IOException, JSONException {
        // Shared by acceptOrder and the history-based update: the body is sent as given with PUT,
        // and a 2xx reply means success whatever the body status.
        String action = String.format("/api/v2/driver/order/%s/status", orderId);

        Request request = WingService.getRequestBuilder(action)
                .put(RequestBody.create(WingService.JSON, body))
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        if (response.isSuccessful() && response.isSuccessful()) {
            return true;
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return false;
    }

    public Boolean updateSmsStatus(boolean enabled) throws JSONException, IOException {
        JSONObject data = new JSONObject();
        data.putOpt("sms_status", enabled);

        Request request = WingService.getRequestBuilder("/api/v1/driver/settings")
                .put(RequestBody.create(WingService.JSON, data.toString()))
                .build();
        Response response = getHttpClient().newCall(request).execute();
        // Only the HTTP code is returned; the reply body is not read.
        return response.isSuccessful();
    }

    public Boolean warehouseCheck(String warehouse) throws JSONException, IOException {

        JSONObject data = new JSONObject();
        data.putOpt("warehouse", warehouse);

        Request request = WingService.getRequestBuilder("Put api")
                .post(RequestBody.create(WingService.JSON, data.toString()))
                .build();

        Response response = getHttpClient().newCall(request).execute();

        // A 2xx reply returns TRUE; every other path throws, so this method never returns FALSE.
        if (response.isSuccessful()) {
            return Boolean.TRUE;
        }
        // The raw body is read here instead of through ApiResponse: an empty body gives "Bad
        // request", an error status gives the server message, and anything else gives "Bad
        // request".
        String response_object = response.body().string();
        if (TextUtils.isEmpty(response_object)) {
            throw new RequestException("Bad request", response.code());

        }
        JSONObject result = new JSONObject(response_object);
        String status = result.optString("status");
        if (status.equals("error")) {
            String message = result.optString("message");
            throw new RequestException(message, response.code());

        } else {
            throw new RequestException("Bad request", response.code());

        }
    }

    public String warehouseList() throws JSONException, IOException{
        Request request = WingService.getRequestBuilder("Put api")
                .get()
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);
        if (response.isSuccessful() && apiResponse.isSuccess()) {
            JSONArray data = apiResponse.getJSONArray();
            int length = data.length();
            String joined="";
            // Entries are joined with commas in the same way as cancelReasonList, so an empty
            // array gives an empty string.
            for (int i = 0; i < length; i++) {
                joined=joined+data.get(i);
                if (i!=length-1){
                    joined=joined+",";
                }
            }
            return joined;
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return null;
    }

    public boolean logout() throws IOException {
        Request request = WingService.getRequestBuilder("/api/v1/logout")
                .get()
                .build();
        Response response = getHttpClient().newCall(request).execute();
        // Only the HTTP code is returned; any local session state is left for the caller to clear.
        return response.isSuccessful();
    }

    public OrderItem getAnyOrderByOrderNumber(String orderNumber) throws IOException {
        // The local store is checked first, and the lookup goes to the network only when nothing
        // is stored.
        OrderItem storedOrder = AbstractOrderItem.getByIdBarcode(orderNumber);
        if (storedOrder != null) {
            return storedOrder;
        }

        // The number is appended to the barcode path, with customs=true added to the query.
        String action = "/api/v1/driver/order/barcode/" + orderNumber+"?customs=true";
        Request request = WingService.getRequestBuilder(action)
                .get()
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse<OrderWrapper> apiResponse = new ApiResponse(response, OrderWrapper.class);

        if (response.isSuccessful() && apiResponse.isSuccess()) {
            OrderItem orderItem =apiResponse.getObject().getData();
            if (orderItem == null) {

            } else {
                if (orderItem.getHistoryItems() != null) {
                    for (HistoryItem historyItem : orderItem.getHistoryItems()) {
                        historyItem.setOrderId(orderItem.getId());
                    }
                }
            }

            return orderItem;
        } else if(apiResponse.isError()){
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return null;
    }

    public OrderItem getAdminOrderByOrderNumber(String orderNumber) throws IOException {
        OrderItem storedOrder = AbstractOrderItem.getByIdBarcode(orderNumber);
        if (storedOrder != null) {
            return storedOrder;
        }

        // The order number is sent as a search term, and only the first match is used; an empty
        // result list returns null.
        String action = "/api/v2/admin/custom/driver/orders?search="+orderNumber;
        Request request = WingService.getRequestBuilder(action)
                .get()
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse<OrdersWrapper> apiResponse = new ApiResponse(response, OrdersWrapper.class);
        if (response.isSuccessful() && apiResponse.isSuccess()) {
            List<OrderItem> orderItems=apiResponse.getObject().getData().getList() ;
            OrderItem item=orderItems.isEmpty() ? null : orderItems.get(0);
            // History entries are linked to the order id only when a match exists and has history.
            if (item!=null&&item.getHistoryItems()!=null) {
                for (HistoryItem historyItem : item.getHistoryItems()) {
                    historyItem.setOrderId(item.getId());
                }
            }
            return item;
        } else if(apiResponse.isError()){
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return null;
    }

    public String getProfilePhoto(Long id) throws JSONException, IOException {
        // A null or zero id returns null without a request.
        if (id == null || id == 0) {
            return null;
        }
        String action = String.format("/api/v1/file/attachment-url/%s", id);

        Request request = WingService.getRequestBuilder(action)
                .get()
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        if (response.isSuccessful() && apiResponse.isSuccess()) {
            String imageUrl = apiResponse.getString();
            // The URL is stored in AppPreferences before it is returned, so later screens can read
            // it without another request.
            AppPreferences.setProfilePhotoUrl(imageUrl);
            return apiResponse.getString();
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return null;
    }

    public Driver getProfile() throws JSONException, IOException {

        // With a null token, no Authorization header is set by getDriverProfileWithToken, and the
        // Driver keeps whatever session id it parsed.
        return getDriverProfileWithToken(null);
    }
    public boolean OTPVerification(int userId, String otpCode) throws IOException, JSONException {
        JSONObject data = new JSONObject();
        // A JSONException while filling the body is only printed, and the request is still sent.
        try {
            data.put("user_id",userId);
            data.put("token",otpCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = WingService.getRequestBuilder("/api/v2/public/driver/phone/verify")
                .post(RequestBody.create(WingService.JSON, data.toString()))
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = null;
        try {
            apiResponse = new ApiResponse(response);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A success reply returns the body status check again; an error reply builds a
        // RequestException that is caught and printed at once, so the method returns false instead
        // of throwing.
        if (response.isSuccessful() && apiResponse.isSuccess()) {
            return apiResponse.getStatus().isSuccess();
        } else if (apiResponse.isError()) {
            try {
                throw new RequestException(apiResponse.getMessage(), response.code());
            } catch (RequestException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    public void registerDeviceId(String deviceId) throws JSONException, IOException {
        // An empty device id marks the device as not registered and sends nothing.
        if (TextUtils.isEmpty(deviceId)) {
            AppPreferences.setDeviceRegistered(false);
            return;
        }

        JSONObject data = new JSONObject();
        data.putOpt("reg_id", deviceId);


        // The device type, the app's device UUID and its project id go along with the registration
        // id.
        data.putOpt("device_type", "DRIVER_ANDROID");
        data.putOpt("device_uuid", App.getInstance().getDeviceUuid());
        data.putOpt("project_id", App.getInstance().getProjectId());

        Request request = WingService.getRequestBuilder("/api/v1/driver/register_device")
                .post(RequestBody.create(WingService.JSON, data.toString()))
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        if (response.isSuccessful() && apiResponse.isSuccess()) {
            // The registered flag is set only on a 2xx success; a non-error failure leaves the
            // stored flag unchanged.
            AppPreferences.setDeviceRegistered(true);
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
    }

    public Boolean recipientSignatureUpdate(SignatureItem signatureItem) throws JSONException, IOException {

        JSONObject data = new JSONObject();

        data.putOpt("order_id", signatureItem.getOrderId());
        // Optional fields are sent only when present: name and phone when non-empty, signature and
        // photo ids when greater than zero, so an id of 0 is left out.
        if (!TextUtils.isEmpty(signatureItem.getName())) {
            data.putOpt("name", signatureItem.getName());
        }
        if (signatureItem.getSignatureId() != null && signatureItem.getSignatureId() > 0) {
            data.putOpt("signature_id", signatureItem.getSignatureId());
        }
        if (signatureItem.getPhotoId() != null && signatureItem.getPhotoId() > 0) {
            data.putOpt("photo_id", signatureItem.getPhotoId());
        }
        if (!TextUtils.isEmpty(signatureItem.getPhone())) {
            data.putOpt("phone", signatureItem.getPhone());
        }
        // The type is always sent, and the order id is used both in the body and in the path.
        data.putOpt("type", signatureItem.getType());

        String action = String.format("/api/v1/driver/order/%s/signature", signatureItem.getOrderId());

        Request request = WingService.getRequestBuilder(action)
                .put(RequestBody.create(WingService.JSON, data.toString()))
                .build();
        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        if (response.isSuccessful() && apiResponse.isSuccess()) {
            return Boolean.TRUE;

        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }

        return Boolean.FALSE;
    }

    /**
     * Builds the same body as recipientSignatureUpdate, but sends the stored photo list as a
     * photo_ids array in place of a single photo_id.
     */
    private JSONObject signatureObject(SignatureItem signatureItem) throws JSONException {
        JSONObject data = new JSONObject();
        data.putOpt("order_id", signatureItem.getOrderId());
        if (!TextUtils.isEmpty(signatureItem.getName())) {
            data.putOpt("name", signatureItem.getName());
        }
        if (signatureItem.getSignatureId() != null && signatureItem.getSignatureId() > 0) {
            data.putOpt("signature_id", signatureItem.getSignatureId());
        }
        if (!TextUtils.isEmpty(signatureItem.getPhone())) {
            data.putOpt("phone", signatureItem.getPhone());
        }
        data.putOpt("type", signatureItem.getType());
        if (!TextUtils.isEmpty(signatureItem.getPhotoIds())) {
            // photo ids are stored joined by '|'
            String[] stringsId = signatureItem.getPhotoIds().split("\\|");
            List<Long> photoIds = new ArrayList<>();
            // Empty segments are skipped, so "12|34|" gives [12, 34]; a segment that is not a
            // number throws NumberFormatException.
            for (int i = 0; i < stringsId.length; i++) {
                if (!TextUtils.isEmpty(stringsId[i])) {
                    photoIds.add(Long.parseLong(stringsId[i]));
                }
            }
            // The list's toString form, such as "[12, 34]", is parsed back into a JSONArray.
            data.putOpt("photo_ids", new JSONArray(photoIds.toString()));
        }

        return data;
    }

    public List<ReasonMessageItem> getReasonMessageList() throws IOException {

        Request request = WingService.getRequestBuilder("/api/v1/driver/status/messages")
                .get()
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse<ReasonMessagesWrapper> apiResponse = new ApiResponse(response, ReasonMessagesWrapper.class);

        if (response.isSuccessful() && apiResponse.isSuccess()) {
            // The reply is mapped onto ReasonMessagesWrapper, and the method returns its data
            // list.
            return apiResponse.getObject().data.getList();
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return null;
    }

    public List<DriverModel> getDriverList(int page, String search) throws IOException {
        Map<String, Object> queryParams = new HashMap<>();
        // A search sends only the search term with no paging, while an empty search asks for page
        // page of 20 drivers.
        if (!TextUtils.isEmpty(search)) {
            queryParams.put("search", search);
        } else {
            queryParams.put("size", 20);
            queryParams.put("page", page);
        }
        Request request = WingService.getRequestBuilder("/api/v1/custom/driver/drivers", queryParams)
                .get()
                .build();

        Response response = getHttpClient().newCall(request).execute();
        try {
            ApiResponse apiResponse = new ApiResponse(response);

            if (response.isSuccessful() && apiResponse.isSuccess()) {
                JSONObject data = apiResponse.getData();
                JSONArray array = data.getJSONArray("list");
                List<DriverModel> rs = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    DriverModel model = new DriverModel();
                    // Each entry is parsed by DriverModel.parseJSON in server order.
                    model.parseJSON(item);
                    rs.add(model);
                }
                return rs;

            } else if (apiResponse.isError()) {
                throw new RequestException(apiResponse.getMessage(), response.code());
            }
        } catch (JSONException e) {
            return null;
        }

        return null;
    }

    public List<WareHouseModel> getWareHouseList(int page, String search) throws IOException {
        Map<String, Object> queryParams = new HashMap<>();
        // The same rule as getDriverList: a search term replaces the page and size parameters.
        if (!TextUtils.isEmpty(search)) {
            queryParams.put("search", search);
        } else {
            queryParams.put("size", 20);
            queryParams.put("page", page);
        }
        // size=2000 is already part of the path string, and the parameters below are passed
        // alongside it.
        Request request = WingService.getRequestBuilder("/api/v1/driver/warehouses?size=2000", queryParams)
                .get()
                .build();

        Response response = getHttpClient().newCall(request).execute();
        try {
            ApiResponse apiResponse = new ApiResponse(response);

            if (response.isSuccessful() && apiResponse.isSuccess()) {
                JSONObject data = apiResponse.getData();
                JSONArray array = data.getJSONArray("list");
                List<WareHouseModel> rs = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    WareHouseModel model = new WareHouseModel();
                    model.parseJSON(item);
                    rs.add(model);
                }
                return rs;

            } else if (apiResponse.isError()) {
                throw new RequestException(apiResponse.getMessage(), response.code());
            }
        } catch (JSONException e) {
            return null;
        }

        return null;
    }

    public SelectItem driverCheckInToWarehouse(String warehouseId) throws JSONException, IOException{
        String action = String.format("/api/v1/driver/check_in/warehouse/%s", warehouseId);
        // The POST body is empty and has no media type; the warehouse id forms the path.
        Request request = WingService.getRequestBuilder(action)
                .post(RequestBody.create(null, new byte[0]))
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);
        if (response.isSuccessful() && apiResponse.isSuccess()) {
            // The check-in reply data is turned into a SelectItem for the caller.
            return new SelectItem(apiResponse.getData());
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return null;
    }

    public ContactWing getWingPhoneNumber() throws JSONException, IOException {
        Request request = WingService.getRequestBuilder("/api/v1/contact_us")
                .get()
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        if (response.isSuccessful() && apiResponse.isSuccess()) {

            JSONObject data = apiResponse.getData();
            ContactWing contact = new ContactWing();
            // Email, phone and address are copied from data with optString, so a missing key does
            // not throw.
            contact.setEmail(data.optString("email"));
            contact.setPhoneNumber(data.optString("phone"));
            contact.setAddress(data.optString("address"));
            return  contact;
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());

        }
        return null;
    }
    public boolean otpGenerate(String orderNumber) throws JSONException, IOException {
        // The order number fills the path, and the PUT carries an empty JSON body.
        String action = String.format("/api/v1/resend_order_sms_verification/%s", orderNumber);

        Request request = WingService.getRequestBuilder(action)
                .put(RequestBody.create(WingService.JSON, ""))
                .build();

        Response response = getHttpClient().newCall(request).execute();
        ApiResponse apiResponse = new ApiResponse(response);

        // A 2xx success returns true, an error status throws, and any other reply returns false.
        if (response.isSuccessful() && apiResponse.isSuccess()) return true;

        else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }
        return false;
    }

}
