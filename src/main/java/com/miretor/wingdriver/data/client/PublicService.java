/*
 * Client for the driver app's account, order, call-log, location and file endpoints, built on the
 * request builder, shared HTTP client and JSON media types inherited from WingService. Most
 * methods build an org.json body or query map, run the call synchronously on the calling thread
 * and wrap the reply in ApiResponse. They then follow one pattern: HTTP success plus an API
 * success flag yields parsed data, an API error becomes a RequestException carrying the message
 * and HTTP code, and anything else falls through to null, false or an empty result. The two Rx
 * methods run the same steps deferred on the io scheduler, and the two location methods hand an
 * async callback to OkHttp instead.
 */
package com.miretor.wingdriver.data.client;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.miretor.wingdriver.data.ApiResponse;
import com.miretor.wingdriver.data.AppVersion;
import com.miretor.wingdriver.data.CallLogItem;
import com.miretor.wingdriver.data.Driver;
import com.miretor.wingdriver.data.FileUploadData;
import com.miretor.wingdriver.data.FileUploadMultipleData;
import com.miretor.wingdriver.data.OrderStatus;
import com.miretor.wingdriver.data.OrdersWrapper;
import com.miretor.wingdriver.data.SelectItem;
import com.miretor.wingdriver.data.SortedOrder;
import com.miretor.wingdriver.data.Vehicle;
import com.miretor.wingdriver.db.model.PhoneRecord;
import com.miretor.wingdriver.location.DriverLocation;
import com.miretor.wingdriver.utility.AppPreferences;
import com.miretor.wingdriver.utility.AppUtils;
import com.miretor.wingdriver.utility.CancellableTask;
import com.miretor.wingdriver.utility.Constants;
import com.miretor.wingdriver.utility.DateUtils;
import com.miretor.wingdriver.utility.JsonUtils;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from what WingService holds; driver, settings, location and marketplace values
 * are read from AppPreferences at call time, so results depend on what the app has stored by then.
 */
public class PublicService extends WingService {
    /**
     * Create service instance
     * @param httpClient OkHttpClient to be used for making requests
     */
    public PublicService(OkHttpClient httpClient) {
        // All requests from this instance go through the given client, so its interceptors and
        // timeouts apply to every endpoint below.
        super(httpClient);
    }
    /**
     * Posts the user id and code as user_id and token; the result is the status flag inside a
     * successful reply, and every other outcome, including an unreadable body or an API error, is
     * printed and reported as false instead of thrown.
     */
    public boolean OTPVerification(int userId,String OTP) throws JSONException, IOException {
        JSONObject obj = new JSONObject();
        obj.put("user_id", userId);
        obj.put("token", OTP);
        // The call is synchronous, so callers must stay off the main thread.
        Request.Builder requestBuilder = getRequestBuilder("/api/v2/public/driver/phone/verify");
        Request request = requestBuilder.post(RequestBody.create(JSON, obj.toString())).build();
        Response response = getHttpClient().newCall(request).execute();
        ApiResponse<Driver> apiResponse = null;
        try {
            apiResponse = new ApiResponse<>(response);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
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
    /**
     * Apply as driver
     *
     * @param driver Driver instance
     * @return Registered Driver instance
     * @throws JSONException
     * @throws IOException
     */
    public Driver applyAsDriver(Driver driver) throws JSONException, IOException {
        JSONObject obj = new JSONObject();
        JSONObject vehicle = new JSONObject();

        // Unlike the Rx variant, any non-null vehicle id is sent here, including zero.
        if (driver.getVehicleId() != null) {
            obj.putOpt("vehicle_id", driver.getVehicleId());
        }

        // Gender is always sent; isMale false is sent as female, so no gender can be left out.
        obj.putOpt("gender", driver.isMale() ? "male" : "female");

        // Text fields are added only when non-empty, so a blank value in the model leaves the
        // server's stored value untouched instead of sending an empty string.
        if (!TextUtils.isEmpty(driver.getFirstName())) {
            obj.putOpt("first_name", driver.getFirstName());
        }

        if (!TextUtils.isEmpty(driver.getLastName())) {
            obj.putOpt("last_name", driver.getLastName());
        }

        if (!TextUtils.isEmpty(driver.getEmail())) {
            obj.putOpt("email", driver.getEmail());
        }

        if (!TextUtils.isEmpty(driver.getLogin())) {
            obj.putOpt("login", driver.getLogin());
        }

        if (!TextUtils.isEmpty(driver.getPhone())) {
            obj.putOpt("phone", driver.getPhone());
        }

        if (!TextUtils.isEmpty(driver.getPassword())) {
            obj.putOpt("password", driver.getPassword());
        }

        if (!TextUtils.isEmpty(driver.getRtaCard())) {
            obj.putOpt("rta_card", driver.getRtaCard());
        }

        if (!TextUtils.isEmpty(driver.getCompanyTradeLicense())) {
            obj.putOpt("company_trade_license", driver.getCompanyTradeLicense());
        }

        if (driver.getBirthDate() != null) {
            obj.putOpt("birth_date", DateUtils.formatDate(driver.getBirthDate()));
        }

        // These image ids are sent as they are; putOpt only drops a key when the value is null, so
        // a zero id still reaches the server here.
        obj.putOpt("emirates_id_front_id", driver.getEmiratesIdFrontId());
        obj.putOpt("emirates_id_back_id", driver.getEmiratesIdBackId());
        obj.putOpt("license_image_id", driver.getLicenseImageId());
        obj.putOpt("image_id", driver.getImageId());

        // Both notification flags are forced on for every register or update call.
        obj.putOpt("push_status", true);
        obj.putOpt("sms_status", true);

        // The vehicle is read without a null check, so this method requires driver.getVehicle() to
        // be set; the Rx variant tolerates its absence.
        final Vehicle vehicleModel = driver.getVehicle();
        if (vehicleModel.getId() != null) {
            vehicle.put("id", vehicleModel.getId());
        }

        if (!TextUtils.isEmpty(vehicleModel.getCarImage())) {
            vehicle.put("car_image", vehicleModel.getCarImage());
        }

        if (vehicleModel.getModel() != null) {
            // Make, model, body type and colour are nested objects serialized by their own toJSON.
            vehicle.put("model", vehicleModel.getModel().toJSON());
        }

        if (vehicleModel.getMake() != null) {
            vehicle.put("make", vehicleModel.getMake().toJSON());
        }

        if (vehicleModel.getBodyType() != null) {
            vehicle.put("body_type", vehicleModel.getBodyType().toJSON());
        }

        if (!TextUtils.isEmpty(vehicleModel.getCargoCapacity())) {
            vehicle.put("cargo_capacity", vehicleModel.getCargoCapacity());
        }

        if (!TextUtils.isEmpty(vehicleModel.getCarRegistrationCardImage())) {
            vehicle.put("car_registration_card_image", vehicleModel.getCarRegistrationCardImage());
        }

        if (vehicleModel.getRegYear() != null) {
            vehicle.put("reg_year", vehicleModel.getRegYear());
        }

        if (!TextUtils.isEmpty(vehicleModel.getPlateNumber())) {
            vehicle.put("plate_number", vehicleModel.getPlateNumber());
        }

        if (vehicleModel.getSeatsAvailable() != null) {
            vehicle.put("seats_available", vehicleModel.getSeatsAvailable());
        }

        if (vehicleModel.getNumberOfBags() != null) {
            vehicle.putOpt("number_of_bags", vehicleModel.getNumberOfBags());
        }

        if (vehicleModel.getColor() != null) {
            vehicle.putOpt("color", vehicleModel.getColor().toJSON());
        }

        // The vehicle object is attached even when none of its fields were set, in which case it
        // is sent as an empty object.
        obj.put("vehicle", vehicle);
        obj.put("dispatchable", driver.isDispatchable());

        // The marketplace comes from stored preferences here, whereas signUpDriver uses the
        // compile-time constant.
        obj.put("marketplace_id", AppPreferences.getMarketplaceId());

        if (driver.getLanguages() != null && !driver.getLanguages().isEmpty()) {
            // Languages are sent as one comma-joined string, e.g. a list of en and ar becomes
            // "en,ar".
            obj.putOpt("languages", StringUtils.join(driver.getLanguages(), ","));
        }

        // Register a new driver, otherwise update the existing one
        Request.Builder requestBuilder;
        // A null id selects POST to the register path and a non-null id selects PUT to the update
        // path; the same condition is tested again below to pick the verb, so both must stay in
        // step.
        if (driver.getId() == null) {
            requestBuilder = getRequestBuilder(String.format("/api/v1/driver/register/%s", "exampleco"));
        } else {
            requestBuilder = getRequestBuilder("/api/v1/driver/update");
        }
        RequestBody requestBody = RequestBody.create(JSON, obj.toString());
        Request request = driver.getId() == null ? requestBuilder.post(requestBody).build() :
                requestBuilder.put(requestBody).build();
        Response response = getHttpClient().newCall(request).execute();
        ApiResponse<Driver> apiResponse = new ApiResponse<>(response);
        if (response.isSuccessful() && apiResponse.isSuccess()) {
            JSONObject json = apiResponse.getData();
            // Ids are copied back only when the reply carries driver_id; an update reply without
            // it returns the driver unchanged.
            if (json.has("driver_id")) {
                driver.setDriverId(json.getLong("driver_id"));
                // user_id becomes the driver's id, so a later call with the same object goes down
                // the update branch.
                driver.setId(json.getInt("user_id"));
            }

            return driver;
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }

        return null;
    }

    /**
     * Flat signup form posted to the v2 public endpoint; unlike applyAsDriver every field goes
     * through putOpt without emptiness checks, so only null values are left out and empty strings
     * are sent.
     */
    public Driver signUpDriver(Driver driver) throws JSONException, IOException {
        JSONObject obj = new JSONObject();

        obj.putOpt("birth_date", driver.getBirthDateString());
        obj.putOpt("city_id", driver.getCityId());
        obj.putOpt("driving_license_expiration_date", driver.getLicenseExpiry());
        obj.putOpt("driving_license_number", driver.getLicenseNo());
        obj.putOpt("email", driver.getEmail());
        obj.putOpt("first_name", driver.getFirstName());
        obj.putOpt("full_address", driver.getFullAddress());
        obj.putOpt("id_expiration_date", driver.getIdExpiry());
        obj.putOpt("id_number", driver.getIdNo());
        obj.putOpt("last_name", driver.getLastName());
        obj.putOpt("nationality", 191);
        obj.putOpt("password", driver.getPassword());
        obj.putOpt("phone", driver.getPhone());
        obj.putOpt("personal_image_id", driver.getImageId());
        obj.putOpt("vehicle_image_id", driver.getVehicleImageId());
        obj.putOpt("license_image_id", driver.getLicenseImageId());
        // Fall back to id 1 when the vehicle make or model is missing
        try{
            // If the make exists but its id is null, the condition is false and no key is written
            // at all; the fallback below applies only when the make or vehicle itself is null.
            if(driver.getVehicle().getMake().getId() != null)
                obj.putOpt("vehicle_make_id", driver.getVehicle().getMake().getId());
        }catch (NullPointerException ne){
            obj.putOpt("vehicle_make_id", 1);

        }
        try{
            if(driver.getVehicle().getModel().getId() != null)
                obj.putOpt("vehicle_model_id", driver.getVehicle().getModel().getId());
        }catch (NullPointerException ne){
            obj.putOpt("vehicle_model_id", 1);
        }
        obj.putOpt("vehicle_plate_number", driver.getVehicle().getPlateNumber());
        obj.putOpt("vehicle_reg_year", driver.getVehicle().getRegYear());
        // Vehicle type and nationality are fixed values, not taken from the driver.
        obj.putOpt("vehicle_type", "bike");
        obj.putOpt("marketplace_id", Constants.MARKETPLACE_ID);

        Request.Builder requestBuilder = getRequestBuilder("/api/v2/public/driver/signup");
        RequestBody requestBody = RequestBody.create(JSON, obj.toString());
        // Both branches post the same body, so the id only affects the copy-back below, not the
        // request.
        Request request = driver.getId() == null ? requestBuilder.post(requestBody).build() :
                requestBuilder.post(requestBody).build();
        Response response = getHttpClient().newCall(request).execute();
        ApiResponse<Driver> apiResponse = new ApiResponse<>(response);
        if (response.isSuccessful() && apiResponse.isSuccess()) {
            JSONObject json = apiResponse.getData();
            // Same copy-back as applyAsDriver: the input driver is mutated and returned.
            if (json.has("driver_id")) {
                driver.setDriverId(json.getLong("driver_id"));
                driver.setId(json.getInt("user_id"));
            }

            return driver;
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }

        return null;
    }

    /**
     * Deferred form of applyAsDriver: the body is built and the request sent only when the Single
     * is subscribed, on an io thread, and each subscription issues a new request.
     */
    public Single<Driver> applyAsDriverRx(final Driver driver) {
        return Single.defer(new CancellableTask<SingleSource<? extends Driver>>() {

            @Override
            public SingleSource<? extends Driver> call() throws JSONException, IOException {
                JSONObject obj = new JSONObject();
                JSONObject vehicle = new JSONObject();

                // A vehicle id of zero or less is treated as unset and omitted.
                if (driver.getVehicleId() != null && driver.getVehicleId() > 0) {
                    obj.putOpt("vehicle_id", driver.getVehicleId());
                }

                obj.putOpt("gender", driver.isMale() ? "male" : "female");

                if (!TextUtils.isEmpty(driver.getFirstName())) {
                    obj.putOpt("first_name", driver.getFirstName());
                }

                if (!TextUtils.isEmpty(driver.getLastName())) {
                    obj.putOpt("last_name", driver.getLastName());
                }

                if (!TextUtils.isEmpty(driver.getEmail())) {
                    obj.putOpt("email", driver.getEmail());
                }

                if (!TextUtils.isEmpty(driver.getLogin())) {
                    obj.putOpt("login", driver.getLogin());
                }

                if (!TextUtils.isEmpty(driver.getPhone())) {
                    obj.putOpt("phone", driver.getPhone());
                }

                if (!TextUtils.isEmpty(driver.getPassword())) {
                    obj.putOpt("password", driver.getPassword());
                }

                if (!TextUtils.isEmpty(driver.getRtaCard())) {
                    obj.putOpt("rta_card", driver.getRtaCard());
                }

                if (!TextUtils.isEmpty(driver.getCompanyTradeLicense())) {
                    obj.putOpt("company_trade_license", driver.getCompanyTradeLicense());
                }

                if (driver.getBirthDate() != null) {
                    obj.putOpt("birth_date", DateUtils.formatDate(driver.getBirthDate()));
                }

                // Zero is mapped to null so that putOpt omits the key; an image that was never
                // uploaded therefore leaves the server value alone.
                obj.putOpt("emirates_id_front_id", driver.getEmiratesIdFrontId() == 0 ? null : driver.getEmiratesIdFrontId());
                obj.putOpt("emirates_id_back_id", driver.getEmiratesIdBackId() == 0 ? null : driver.getEmiratesIdBackId());
                obj.putOpt("license_image_id", driver.getLicenseImageId() == 0 ? null : driver.getLicenseImageId());
                obj.putOpt("image_id", driver.getImageId() == 0 ? null : driver.getImageId());

                obj.putOpt("push_status", true);
                obj.putOpt("sms_status", true);

                final Vehicle vehicleModel = driver.getVehicle();
                // A missing vehicle still yields an empty vehicle object in the body rather than a
                // crash.
                if (vehicleModel != null) {
                    if (vehicleModel.getId() != null) {
                        vehicle.put("id", vehicleModel.getId());
                    }

                    if (!TextUtils.isEmpty(vehicleModel.getCarImage())) {
                        vehicle.put("car_image", vehicleModel.getCarImage());
                    }

                    if (vehicleModel.getModel() != null) {
                        vehicle.put("model", vehicleModel.getModel().toJSON());
                    }

                    if (vehicleModel.getMake() != null) {
                        vehicle.put("make", vehicleModel.getMake().toJSON());
                    }

                    if (vehicleModel.getBodyType() != null) {
                        vehicle.put("body_type", vehicleModel.getBodyType().toJSON());
                    }

                    if (!TextUtils.isEmpty(vehicleModel.getCargoCapacity())) {
                        vehicle.put("cargo_capacity", vehicleModel.getCargoCapacity());
                    }

                    if (!TextUtils.isEmpty(vehicleModel.getCarRegistrationCardImage())) {
                        vehicle.put("car_registration_card_image", vehicleModel.getCarRegistrationCardImage());
                    }

                    if (vehicleModel.getRegYear() != null) {
                        vehicle.put("reg_year", vehicleModel.getRegYear());
                    }

                    if (!TextUtils.isEmpty(vehicleModel.getPlateNumber())) {
                        vehicle.put("plate_number", vehicleModel.getPlateNumber());
                    }

                    if (vehicleModel.getSeatsAvailable() != null) {
                        vehicle.put("seats_available", vehicleModel.getSeatsAvailable());
                    }

                    if (vehicleModel.getNumberOfBags() != null) {
                        vehicle.putOpt("number_of_bags", vehicleModel.getNumberOfBags());
                    }

                    if (vehicleModel.getColor() != null) {
                        vehicle.putOpt("color", vehicleModel.getColor().toJSON());
                    }

                }

                obj.put("vehicle", vehicle);
                obj.put("dispatchable", driver.isDispatchable());

                obj.put("marketplace_id", AppPreferences.getMarketplaceId());

                if (driver.getLanguages() != null && !driver.getLanguages().isEmpty()) {
                    obj.putOpt("languages", StringUtils.join(driver.getLanguages(), ","));
                }

                // Register a new driver, otherwise update the existing one
                Request.Builder requestBuilder;
                if (driver.getId() == null) {
                    requestBuilder = getRequestBuilder(String.format("/api/v1/driver/register/%s", "exampleco"));
                } else {
                    requestBuilder = getRequestBuilder("/api/v1/driver/update");
                }
                RequestBody requestBody = RequestBody.create(JSON, obj.toString());
                Request request = driver.getId() == null ? requestBuilder.post(requestBody).build() :
                        requestBuilder.put(requestBody).build();
                // Blocking execute is acceptable here because subscribeOn(Schedulers.io()) moves
                // the deferred work off the caller's thread.
                Response response = getHttpClient().newCall(request).execute();
                ApiResponse<Driver> apiResponse = new ApiResponse<>(response);
                if (response.isSuccessful() && apiResponse.isSuccess()) {
                    JSONObject json = apiResponse.getData();
                    if (json.has("driver_id")) {
                        driver.setDriverId(json.getLong("driver_id"));
                        driver.setId(json.getInt("user_id"));
                    }

                    return Single.just(driver);
                } else if (apiResponse.isError()) {
                    // API errors are delivered through the Single's error channel; JSONException
                    // and IOException thrown from call() also end up there because defer reports
                    // exceptions from its supplier as errors.
                    return Single.error(new RequestException(apiResponse.getMessage(), response.code()));
                }

                return null;
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Sends the installed version code in the path and returns whatever version entries the server
     * lists; a reply without an array, or a failure that is not flagged as an API error, yields an
     * empty list.
     */
    public List<AppVersion> checkVersion() throws IOException, JSONException {
        // Formatted with %s, so a version code of 57 produces the path segment 57.
        final Long version = AppUtils.getAppVersionCode();
        // get() is applied twice; the second call just re-sets the same method and is harmless.
        Request.Builder requestBuilder = getRequestBuilder(String.format("/api/v1/check_version/driver_android/%s", version)).get();
        Request request = requestBuilder.get().build();
        Response response = getHttpClient().newCall(request).execute();
        ApiResponse<AppVersion[]> apiResponse = new ApiResponse<>(response);
        List<AppVersion> versionList = new ArrayList<>();
        if (response.isSuccessful() && apiResponse.isSuccess()) {
            JSONArray jsonArray = apiResponse.getJSONArray();
            if (jsonArray != null) {
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    versionList.add(new AppVersion(jsonArray.getJSONObject(i)));
                }
            }
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }

        return versionList;
    }

    /**
     * Create call log in database
     *
     * @param record PhoneRecord instance
     * @return boolean
     * @throws IOException
     * @throws JSONException
     */
    public Boolean createCallLog(PhoneRecord record) throws IOException, JSONException {
        // The stored driver is dereferenced without a check, so a driver must be saved in
        // preferences before logging calls.
        final Driver driver = AppPreferences.getDriver();
        CallLogItem callLog = new CallLogItem();
        callLog.setCalledNumber(record.getNumber());
        callLog.setCallerNumber(driver.getPhone());
        callLog.setDriverId(driver.getDriverId());
        callLog.setDriverPhone(driver.getPhone());
        callLog.setDriverName(driver.getFirstName());
        // record.getDate() is used as epoch milliseconds; the same instant is kept as a Date for
        // the formatted log_date and as Date.toString text for the display date.
        Date date = new Date(record.getDate());

        callLog.setCallLogDate(new Date(record.getDate()));
        callLog.setLogDate(date.toString());
        callLog.setDuration(record.getDuration());
        callLog.setMemberName(record.getCallerName());
        callLog.setOrderId(record.getOrderId());
        final Location lastLocation = AppPreferences.getLastLocation();
        // Without a stored fix the coordinates stay unset and putOpt later drops them if they are
        // null.
        if (lastLocation != null) {
            callLog.setLatitude(lastLocation.getLatitude());
            callLog.setLongitude(lastLocation.getLongitude());
        }

        callLog.setRecordFileUrl(record.getFilePath());
        // The unique id is the called name concatenated with the number, e.g. "Front desk" and
        // "555123" give "Front desk555123".
        callLog.setUniqueId(record.getCalledName() + record.getNumber());
        callLog.setSourceType("driver_app");

        // A duration of null or 0 is classified as unanswered and anything else as a hangup, e.g.
        // 42 seconds gives hangup and 0 gives noanswer.
        String action = "noanswer";
        if (record.getDuration() != null && record.getDuration() != 0) {
            action = "hangup";
        }

        callLog.setLastAction(action);
        callLog.setType(record.getCallDirection());

        return createOrUpdateCallLog(callLog);
    }

    /**
     * Create call log in database
     *
     * @param item CallLogItem instance
     * @return boolean
     * @throws JSONException
     * @throws IOException
     */
    public Boolean createOrUpdateCallLog(CallLogItem item) throws JSONException, IOException {
        JSONObject obj = new JSONObject();
        // Ids of null or zero and below are treated as new: the id key is left out and the request
        // becomes a POST.
        if (item.getId() != null && item.getId() > 0) {
            obj.putOpt("id", item.getId());
        }

        obj.putOpt("called_number", item.getCalledNumber());
        obj.putOpt("caller_number", item.getCallerNumber());

        obj.putOpt("duration", item.getDuration());

        obj.putOpt("last_action", item.getLastAction());

        obj.putOpt("log_date", DateUtils.formatDate(item.getCallLogDate()));

        obj.putOpt("member_name", item.getMemberName());
        obj.putOpt("order_id", item.getOrderId());

        // pin and status are always sent as empty strings regardless of the item.
        obj.putOpt("pin", "");
        obj.putOpt("recorded_file", item.getRecordFileUrl());

        obj.putOpt("source_type", item.getSourceType());

        obj.putOpt("status", "");
        obj.putOpt("type", item.getType());

        obj.putOpt("unique_id", item.getUniqueId());

        obj.putOpt("lat", item.getLatitude());
        obj.putOpt("lng", item.getLongitude());

        // The driver block repeats the phone under both description and phone.
        JSONObject driverJson = new JSONObject();
        driverJson.putOpt("id", item.getDriverId());
        driverJson.putOpt("name", item.getDriverName());
        driverJson.putOpt("description", item.getDriverPhone());
        driverJson.putOpt("phone", item.getDriverPhone());

        obj.putOpt("driver", driverJson);
        // caller_name is the driver's name and called_name the member's, so the record always
        // reads from the driver's side whatever the call direction in type.
        obj.putOpt("caller_name", item.getDriverName());
        obj.putOpt("called_name", item.getMemberName());

        Request.Builder requestBuilder = getRequestBuilder("/api/v1/call-logs");
        RequestBody requestBody = RequestBody.create(JSON, obj.toString());
        Request request = item.getId() != null && item.getId() > 0 ? requestBuilder.put(requestBody).build() :
                requestBuilder.post(requestBody).build();
        Response response = getHttpClient().newCall(request).execute();

        // Only the HTTP status is checked; the body is neither parsed nor closed here, and API
        // error messages are not surfaced.
        return response.isSuccessful();
    }

    /**
     * Resolves an attachment id to its URL and caches it in preferences on success; a null id
     * returns null without any request.
     */
    public String getProfilePhoto(Long photoId) throws JSONException, IOException {
        if (photoId == null) {
            return null;
        }

        Request.Builder requestBuilder = getRequestBuilder(String.format("/api/v1/file/attachment-url/%s", photoId)).get();
        Request request = requestBuilder.get().build();
        Response response = getHttpClient().newCall(request).execute();
        ApiResponse<String> apiResponse = new ApiResponse<>(response);
        if (response.isSuccessful() && apiResponse.isSuccess()) {
            // The cached URL is written before returning, so other screens can read it without
            // calling this again.
            AppPreferences.setProfilePhotoUrl(apiResponse.getString());
            return apiResponse.getString();
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }

        return null;
    }

    /**
     * Fetches child reference entries for the given item, filtering by its code as parent_code and
     * its gparent_code when present; an item with neither lists unfiltered references.
     */
    public List<SelectItem> getReferences(SelectItem item) throws IOException, JSONException {
        final Map<String, Object> params = new HashMap<>();
        if (!StringUtils.isEmpty(item.getCode())) {
            params.put("parent_code", item.getCode());
        }

        if (!StringUtils.isEmpty(item.getGparentCode())) {
            params.put("gparent_code", item.getGparentCode());
        }

        // A page size of 1000 is requested so that the single call returns the whole list; entries
        // beyond that are not fetched.
        params.put("size", 1000);

        Request.Builder requestBuilder = getRequestBuilder("/api/v1/references", params).get();
        Request request = requestBuilder.get().build();
        Response response = getHttpClient().newCall(request).execute();
        ApiResponse<SelectItem[]> apiResponse = new ApiResponse<>(response);
        List<SelectItem> itemList = new ArrayList<>();
        if (response.isSuccessful() && apiResponse.isSuccess()) {
            // The entries are read from data.list, so a successful reply without that array throws
            // JSONException.
            JSONArray jsonArray = apiResponse.getData().getJSONArray("list");
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                itemList.add(new SelectItem(jsonArray.getJSONObject(i)));
            }

            return itemList;
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }

        return itemList;
    }

    /**
     * Get Sorted driver orders
     *
     * @return SortedOrder stream
     */
    public Single<SortedOrder> getSortedOrders(final double lat, final double lng) {
        return Single.defer(new CancellableTask<SingleSource<? extends SortedOrder>>() {

            @Override
            public SingleSource<? extends SortedOrder> call() throws JSONException, IOException {
                SortedOrder sortedOrder= new SortedOrder();
                // Coordinates are written with %s, e.g. lat 25.2 and lng 55.3 give
                // current_lat=25.2&current_lng=55.3 in the query.
                Log.d("TrackOrder", "Building API = "+ String.format("/api/v2/driver/full/orders/v2?types=%s&current_lat=%s&current_lng=%s", "delivery,pickup", lat, lng));
                Request.Builder requestBuilder = getRequestBuilder(String.format("/api/v2/driver/full/orders/v2?types=%s&current_lat=%s&current_lng=%s", "delivery,pickup", lat, lng)).get();
                Request request = requestBuilder.get().build();
                Response response = getHttpClient().newCall(request).execute();
                Log.d("TrackOrder", "API Executed successfully");
                ApiResponse<OrdersWrapper> apiResponse = new ApiResponse<>(response, OrdersWrapper.class);
                // The totals and items come from the typed OrdersWrapper parse, not from raw JSON.
                if (response.isSuccessful() && apiResponse.isSuccess()) {
                    sortedOrder.setTotal(apiResponse.getObject().getData().getTotal());
                    sortedOrder.setItems(apiResponse.getObject().getData().getList());
                    return Single.just(sortedOrder);
                } else if (apiResponse.isError()) {
                    // Errors and unexpected replies still emit the SortedOrder created above with
                    // nothing set, so subscribers cannot tell a failure from an empty result by
                    // the error channel; only thrown IO or JSON exceptions reach it.
                    return Single.just(sortedOrder);
                }
                return Single.just(sortedOrder);

            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Check if driver has order(s) in progress
     *
     * @return boolean
     * @throws JSONException
     * @throws IOException
     */
    @Deprecated
    public boolean hasActiveOrders() throws JSONException, IOException {
        // Four statuses count as active; adding one to this list widens the check without other
        // changes.
        List<OrderStatus> statuses = new ArrayList<>();
        statuses.add(OrderStatus.ON_PICK_UP);
        statuses.add(OrderStatus.DISPATCHED);
        statuses.add(OrderStatus.ARRIVED_TO_DELIVERY_ADDRESS);
        statuses.add(OrderStatus.OUT_FOR_DELIVERY);

        String status = "";
        // Builds a comma-separated list: the first value is taken alone and each later one is
        // prefixed with a comma, e.g. values a, b, c, d give "a,b,c,d".
        for (OrderStatus s : statuses) {
            status += !TextUtils.isEmpty(status) ? "," + s.getValue() :
                    s.getValue();
        }

        final Map<String, Object> params = new HashMap<>();
        // The joined string is sent as a single status query parameter.
        params.put("status", status);

        Request.Builder requestBuilder = getRequestBuilder("/api/v1/driver/order/has_active", params).get();
        Request request = requestBuilder.get().build();
        Response response = getHttpClient().newCall(request).execute();
        ApiResponse<Boolean> apiResponse = new ApiResponse<>(response);

        if (response.isSuccessful() && apiResponse.isSuccess()) {
            return apiResponse.getBoolean();
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }

        return false;
    }

    /**
     * Check if email is free to signup
     *
     * @param email String value of the user's email to check
     * @return true if the validation request succeeded
     * @throws IOException
     */
    public Boolean hasSameEmail(String email) throws IOException {
        Request.Builder requestBuilder = getRequestBuilder(String.format("/api/v1/driver/validation_email/%s", email)).get();
        Request request = requestBuilder.get().build();
        Response response = getHttpClient().newCall(request).execute();

        return response.isSuccessful();
    }

    /**
     * Request the password recovery link to be sent to the user's email address
     *
     * @param email String value of the user's email
     * @return Boolean value
     * @throws JSONException
     * @throws IOException
     */
    /* password recovery Function*/
    public Boolean passwordRecovery(String email) throws JSONException, IOException {
        // Asks the server to email a reset link; the redirect target that ends up in that link is
        // chosen from the stored server mode.
        JSONObject obj = new JSONObject();
        obj.putOpt("email", email);
        // getServerMode is unboxed with intValue, so a stored mode must exist before this is
        // called.
        Integer env = AppPreferences.getServerMode();
        // 1 = production, 2 = QA, 3 = staging
        String link = "";
        // A mode other than 1, 2 or 3 leaves link unchanged, and that value is sent as
        // redirect_url.
        if(env.intValue() == 1){
            link = "https://my.exampleco.example/change-password/";
        }else if(env.intValue() == 2){
            link = "https://my-qa.exampleco.example/change-password/";
        }else if(env.intValue() == 3){
            link = "https://my-staging.exampleco.example/change-password/";
        }
        obj.putOpt("redirect_url", link);

        Request.Builder requestBuilder = getRequestBuilder("/api/v1/user/password/request-reset");
        RequestBody requestBody = RequestBody.create(JSON, obj.toString());
        Request request = requestBuilder.post(requestBody).build();
        Response response = getHttpClient().newCall(request).execute();
        ApiResponse<JSONObject> apiResponse = new ApiResponse<>(response);

        if (response.isSuccessful() && apiResponse.isSuccess()) {
            return true;
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }

        return false;
    }

    /**
     * Update driver location
     *
     * @param location Location coordinates
     * @param angle Float coordinates angle
     * @param callback Callback instance
     * @throws JSONException
     */
    public void updateLocation(Location location, float angle, Callback callback) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("lat", location.getLatitude());
        // Longitude goes under lon here, while the call-log body uses lng.
        obj.put("lon", location.getLongitude());
        obj.put("angle", angle);
        Request.Builder requestBuilder = getRequestBuilder("/api/v1/driver/location");

        RequestBody requestBody = RequestBody.create(JSON, obj.toString());
        Request request = requestBuilder.post(requestBody).build();
        getHttpClient().newCall(request).enqueue(callback);
    }

    /**
     * Update driver location
     *
     * @param driverLocationList ArrayList of DriverLocation instances
     * @param callback Callback instance
     * @throws JSONException
     */
    public void updateLocationList(ArrayList<DriverLocation> driverLocationList, Callback callback)
            throws JSONException {
        if (driverLocationList != null) {
            JSONArray locationsArr = new JSONArray();
            for (int i = 0; i < driverLocationList.size(); i++) {
                // A point is dropped when either coordinate is exactly 0.0, e.g. (25.2, 0.0) is
                // skipped while (25.2, 55.3) is kept.
                if(driverLocationList.get(i).getLatitude() != 0.0 &&
                        driverLocationList.get(i).getLongitude() != 0.0){
                    JSONObject obj = new JSONObject();
                    obj.put("lat", driverLocationList.get(i).getLatitude());
                    obj.put("lon", driverLocationList.get(i).getLongitude());
                    obj.put("angle", driverLocationList.get(i).getAngle());
                    // Each kept point also carries the distance stored with it.
                    obj.put("distance", driverLocationList.get(i).getDistance());
                    locationsArr.put(obj);
                }
            }
            Request.Builder requestBuilder = getRequestBuilder("/api/v1/driver/locations");
            RequestBody requestBody = RequestBody.create(JSON, locationsArr.toString());
            Request request = requestBuilder.post(requestBody).build();
            getHttpClient().newCall(request).enqueue(callback);
        }
    }

    /**
     * Uploads one audio file to the single-file endpoint under a fixed title and returns the
     * server's description of the stored file.
     */
    public FileUploadData uploadAudioFile(File file) throws IOException, JSONException {
        FileInputStream is = new FileInputStream(file);
        int sizeAudio = is.available();
        // readsize caps at 1024, e.g. a 300-byte file gives 300 and a 5000-byte file gives 1024;
        // actualsize is the count read returns for that buffer.
        int readsize = Math.min(sizeAudio, 1024);
        byte[] audioByte = new byte[readsize];
        int actualsize = is.read(audioByte, 0, readsize);
        Request.Builder requestBuilder = getRequestBuilder("/api/v1/file/upload");
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("title", "Square Logo")
                .addFormDataPart("uploadFile", file.getName(),
                        RequestBody.create(ANY_AUDIO_FILE, file))
                .build();

        Request request = requestBuilder.post(requestBody)
                .addHeader("Accept", "*/*")
                .addHeader("Content-Type", "application/octect-stream")
                .addHeader("Content-Length", String.valueOf(actualsize))
                .build();
        Response response = getHttpClient().newCall(request).execute();
        ApiResponse<JSONObject> apiResponse = new ApiResponse<>(response);
        // The data object is turned into FileUploadData; a failure not flagged as an API error
        // returns null.
        if (response.isSuccessful() && apiResponse.isSuccess()) {
            JSONObject data = apiResponse.getData();
            return new FileUploadData(data);
        } else if (apiResponse.isError()) {
            throw new RequestException(apiResponse.getMessage(), response.code());
        }

        return null;
    }

    /**
     * Uploads files and returns the server's records for them as a list, with each part's media
     * type chosen by isImage for every file in the request.
     */
    public ArrayList<FileUploadMultipleData> uploadFile(ArrayList<File> files, Boolean isImage) throws IOException, JSONException {
        // The config flag picks the endpoint. With it on, every file goes as a repeated
        // "uploadFiles" part; with it off, or before any login has loaded the settings (a new
        // driver registering), only the first file is sent. Both branches return a list so callers
        // handle one shape.
        if(AppPreferences.getSettings() != null && AppPreferences.getSettings().getEnableMultipleImages()){
            Request.Builder requestBuilder = getRequestBuilder("/api/v1/file/upload_multiple");
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            // Each file becomes its own part under the same name, so the server receives them in
            // list order; an empty list cannot be built because OkHttp rejects a multipart body
            // with no parts.
            for (File file: files) {
                builder.addFormDataPart("uploadFiles", file.getName(),
                        RequestBody.create(isImage ? IMAGE_FILE : AUDIO_FILE, file));
            }
            RequestBody requestBody = builder.build();
            Request request = requestBuilder.post(requestBody)
                    .addHeader("Accept", "*/*")
                    .build();
            Response response = getHttpClient().newCall(request).execute();
            ApiResponse<FileUploadMultipleData[]> apiResponse = new ApiResponse<>(response);
            if (response.isSuccessful() && apiResponse.isSuccess()) {
                JSONArray data = apiResponse.getJsonArray();
                Log.d("Respone", apiResponse.getJsonArray().toString());
                // The returned array is parsed as FileUploadMultipleData[] and copied into a
                // modifiable ArrayList.
                return new ArrayList<FileUploadMultipleData>(Arrays.asList(JsonUtils.fromJson(data.toString(), FileUploadMultipleData[].class)));
            } else if (apiResponse.isError()) {
                Log.d("Respone", apiResponse.getMessage());
                throw new RequestException(apiResponse.getMessage(), response.code());
            }
        } else {
            Request.Builder requestBuilder = getRequestBuilder("/api/v1/file/upload");
            // Only files.get(0) is read, so this branch requires a non-empty list and ignores the
            // rest; the file name doubles as the title.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("title", files.get(0).getName())
                    .addFormDataPart("uploadFile", files.get(0).getName(),
                            isImage ? RequestBody.create(IMAGE_FILE, files.get(0)) :
                                    RequestBody.create(AUDIO_FILE, files.get(0)))
                    .build();

            Request request = requestBuilder.post(requestBody)
                    .addHeader("Accept", "*/*")
                    .build();
            Response response = getHttpClient().newCall(request).execute();
            ApiResponse<JSONObject> apiResponse = new ApiResponse<>(response);
            if (response.isSuccessful() && apiResponse.isSuccess()) {
                JSONObject data = apiResponse.getJSONObject();

                ArrayList<FileUploadMultipleData> list = new ArrayList<>();

                // The single returned object is wrapped in a one-element list so both branches
                // give callers the same type.
                list.add(JsonUtils.fromJson(data.toString(), FileUploadMultipleData.class));

                return list;
            } else if (apiResponse.isError()) {
                Log.d("Respone", apiResponse.getMessage());
                throw new RequestException(apiResponse.getMessage(), response.code());
            }
        }
        // Reached when the reply is neither a success nor a flagged API error, in which case the
        // caller gets null instead of a list.
        return null;
    }

}
