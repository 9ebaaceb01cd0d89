/*
 * stubs/server: a small working stand-in for the driver app's backend, which can't be had.
 * It serves the endpoints that the app's UserService and PublicService call, with the envelope,
 * token and key names that the app reads, and does their work on data kept in memory: logins
 * with tokens and OTP, driver profiles and registration, order lists, status changes with history,
 * payments, barcodes, signatures, transfers, warehouses, jobs, uploads that serve their bytes back.
 * The data is seeded from seed.json beside this source tree. Only the JDK's com.sun.net.httpserver
 * and org.json are used. Run it with stubs/server/run.sh [port]; tests start it in-process with
 * StubServer.start(0) and read what it stored through order(id), driver(), requests() and file(id).
 */
package com.miretor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {

    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    static final String FILE_PATH = "/api/v1/file/get/";
    static final Charset UTF8 = Charset.forName("UTF-8");

    /** Access levels: no token needed, a token still waiting for phone/OTP verification, a full token. */
    private static final int OPEN = 0, PENDING = 1, AUTH = 2;
    private static final long TOKEN_SECONDS = 24 * 3600;

    private static final Set<String> FINAL = set("completed", "cancelled", "driver_cancelled", "returned_to_origin",
            "rejected", "delivery_rejected", "pickup_rejected", "partial_complete", "all_failed");
    private static final Set<String> PICKUP = set("unassigned", "assigned_to_courier", "new_order", "accepted",
            "on_pick_up", "arrived", "parcel_not_ready", "prohibited_items", "incorrect_packing", "no_awb_printed", "no_capacity");
    private static final String[] ORDER_NULLABLE = {"job_id", "recipient_not_available", "sender_from", "sender_phone",
            "delivered_to", "delivered_to_phone", "delivered_to_photo_id", "delivery_signature_id", "sender_photo_id",
            "sender_signature_id", "completed_date", "customer"};
    private static final String[] USER_KEYS = {"user_id", "email", "login", "first_name", "last_name", "phone",
            "valid_phone", "activated", "marketplace_id"};

    interface Handler {
        Reply handle(Req q) throws Exception;
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final int access;
        final Handler handler;

        Route(String method, String path, int access, Handler handler) {
            this.method = method;
            this.parts = split(path);
            this.access = access;
            this.handler = handler;
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** An error answered with an error envelope (or a fail envelope when http is 200). */
    static final class ApiError extends RuntimeException {
        final int http;
        final String code;
        final Object data;

        ApiError(int http, String code, String message, Object data) {
            super(message);
            this.http = http;
            this.code = code;
            this.data = data;
        }
    }

    private static final class Session {
        final String token;
        final long userId, expires;
        boolean pending;

        Session(String token, long userId, long expires) {
            this.token = token;
            this.userId = userId;
            this.expires = expires;
        }
    }

    private static final class StoredFile {
        String name, contentType;
        byte[] data;
    }

    /** One request: path parameters, query, body, and the caller's session when it sent a valid token. */
    final class Req {
        String method, path, contentType, host;
        byte[] body = new byte[0];
        final Map<String, List<String>> query = new HashMap<String, List<String>>();
        final Map<String, String> p = new HashMap<String, String>();
        Session session;

        String q(String key) {
            List<String> v = query.get(key);
            return v == null || v.isEmpty() ? null : v.get(v.size() - 1);
        }

        int qi(String key, int def) {
            String v = q(key);
            return v == null || v.trim().isEmpty() ? def : Integer.parseInt(v.trim());
        }

        long pl(String key) {
            return Long.parseLong(p.get(key));
        }

        String text() {
            return new String(body, UTF8);
        }

        Object any() throws JSONException {
            String t = text().trim();
            return t.isEmpty() ? new JSONObject() : new JSONTokener(t).nextValue();
        }

        JSONObject json() throws JSONException {
            Object o = any();
            if (!(o instanceof JSONObject)) throw bad("A JSON object body is expected");
            return (JSONObject) o;
        }

        String base() {
            return host != null ? "http://" + host : baseUrl();
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<Route>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<Long, StoredFile> files = new HashMap<Long, StoredFile>();
    private final List<JSONObject> requests = new ArrayList<JSONObject>();
    private final byte[] secret = new byte[32];
    private final JSONObject db;
    private long nextId = 100000;

    private StubServer(int port, String seedPath) throws IOException {
        new SecureRandom().nextBytes(secret);
        try {
            db = new JSONObject(new String(readAll(new FileInputStream(new File(seedPath))), UTF8));
            loadSeed();
        } catch (JSONException e) {
            throw new IOException("Bad seed " + seedPath + ": " + e.getMessage(), e);
        }
        routes();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::exchange);
        http.start();
    }

    // ---------------------------------------------------------------- in-process API

    /** Starts a server on the port (0 = a free port) seeded from stubs/server/seed.json (or -Dstub.seed). */
    public static StubServer start(int port) throws IOException {
        return start(port, System.getProperty("stub.seed", DEFAULT_SEED));
    }

    public static StubServer start(int port, String seedPath) throws IOException {
        return new StubServer(port, seedPath);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** A copy of the stored order (or job), or null. */
    public synchronized JSONObject order(long id) {
        JSONObject o = find("orders", "id", id);
        return o == null ? null : copy(o);
    }

    /** The profile of the main seeded driver (driver_id 201), as GET /api/v1/driver/account gives it. */
    public synchronized JSONObject driver() {
        return driver(201);
    }

    public synchronized JSONObject driver(long driverId) {
        try {
            JSONObject d = find("drivers", "driver_id", driverId);
            return d == null ? null : profile(d);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every request received so far: {method, path, query, body}. */
    public synchronized List<JSONObject> requests() {
        return new ArrayList<JSONObject>(requests);
    }

    /** The bytes of a stored (seeded or uploaded) file, or null. */
    public synchronized byte[] file(long id) {
        StoredFile f = files.get(id);
        return f == null ? null : f.data.clone();
    }

    /** Issues a valid token for a user as a login would, so a test can skip the login screen. */
    public synchronized String issueToken(String login) {
        try {
            JSONObject u = findUser(login);
            if (u == null) throw new IllegalArgumentException("No user " + login);
            return newSession(u).token;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String seed = args.length > 1 ? args[1] : System.getProperty("stub.seed", DEFAULT_SEED);
        // the server's dispatcher thread keeps the JVM running after main returns
        System.out.println("Stub backend listening on " + start(port, seed).baseUrl() + " (seed " + seed + ")");
    }

    // ---------------------------------------------------------------- routing table

    private void on(String method, String path, int access, Handler h) {
        routes.add(new Route(method, path, access, h));
    }

    private void routes() {
        // accounts and profile
        on("POST", "/api/v1/driver/authenticate", OPEN, this::authenticate);
        on("GET", "/api/v1/logout", PENDING, q -> {
            sessions.remove(q.session.token);
            return ok(null, "Logged out");
        });
        on("POST", "/api/v1/user/{userId}/phone/validate", PENDING, this::sendOtp);
        on("POST", "/api/v2/public/driver/phone/verify", OPEN, this::verifyPhone);
        on("POST", "/api/v1/user/password/request-reset", OPEN, this::passwordReset);
        on("GET", "/api/v1/driver/account", AUTH, q -> ok(profile(me(q))));
        on("POST", "/api/v1/driver/create", AUTH, this::createProfile);
        on("POST", "/api/v1/driver/register/{slug}", OPEN, q -> register(q.json(), q.p.get("slug")));
        on("POST", "/api/v2/public/driver/signup", OPEN, q -> register(signupBody(q.json()), "signup"));
        on("PUT", "/api/v1/driver/update", AUTH, this::updateDriver);
        on("GET", "/api/v1/driver/validation_email/{email}", OPEN, q -> {
            if (findUser(q.p.get("email")) != null) throw bad("The email " + q.p.get("email") + " is already in use");
            return ok(true, "The email is free");
        });
        on("PUT", "/api/v1/driver/settings", AUTH, q -> {
            JSONObject d = me(q);
            d.put("sms_status", q.json().optBoolean("sms_status"));
            return ok(new JSONObject().put("sms_status", d.get("sms_status")), "Settings saved");
        });
        on("POST", "/api/v1/driver/register_device", AUTH, this::registerDevice);
        on("POST", "/api/v1/driver/update/duty_status/location", AUTH, q -> {
            JSONObject b = q.json();
            JSONObject loc = new JSONObject().put("lat", b.optDouble("lat")).put("lon", b.optDouble("lon"))
                    .put("address", str(b, "address")).put("date", now());
            me(q).put("duty_location", loc);
            return ok(loc, "Location checked in");
        });
        on("POST", "/api/v1/driver/update/duty_status/{status}", AUTH, q -> {
            String s = q.p.get("status").trim();
            if (s.isEmpty()) throw bad("A duty status is required");
            me(q).put("duty_status", s).put("duty_status_date", now());
            return ok(new JSONObject().put("duty_status", s), "Duty status updated");
        });
        on("POST", "/api/v1/driver/check_in/warehouse/{id}", AUTH, q -> {
            JSONObject w = find("warehouses", "id", q.p.get("id"));
            if (w == null) throw notFound("Warehouse " + q.p.get("id") + " not found");
            me(q).put("checked_in_warehouse_id", w.get("id")).put("checked_in_date", now());
            return ok(w, "Checked in to " + w.optString("name"));
        });

        // lookups and settings
        on("GET", "/api/v1/public/supported_countries", OPEN, q -> ok(arr("countries")));
        on("GET", "/api/v2/public/cities", OPEN, q -> {
            List<JSONObject> out = filter("cities", "country_id", q.q("country_id"));
            return ok(toArray(page(out, q)));
        });
        on("GET", "/api/v1/references", OPEN, q -> {
            List<JSONObject> out = filter("references", "parent_code", q.q("parent_code"));
            out.retainAll(filter("references", "gparent_code", q.q("gparent_code")));
            return ok(paged(out, q));
        });
        on("GET", "/api/v1/driver/m_settings", AUTH, q -> ok(db.getJSONObject("m_settings")));
        on("GET", "/api/v1/map_geo_provider/mobile/active_map_provider", AUTH, q -> ok(db.getJSONObject("map_provider")));
        on("GET", "/api/v1/contact_us", AUTH, q -> ok(db.getJSONObject("contact_us")));
        on("GET", "/api/v1/driver/status/messages", AUTH, q -> ok(paged(list("reason_messages"), q)));
        on("GET", "/api/v1/driver/drivers", AUTH, this::drivers);
        on("GET", "/api/v1/custom/driver/drivers", AUTH, q -> {
            me(q);
            return ok(paged(searchDrivers(q.q("search"), null, 0), q));
        });
        on("GET", "/api/v1/driver/warehouses", AUTH, q -> {
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (JSONObject w : list("warehouses")) {
                if (matches(q.q("search"), w, "name", "code", "address", "city")) out.add(w);
            }
            return ok(paged(out, q));
        });

        // orders
        on("GET", "/api/v2/driver/full/orders", AUTH, this::listOrders);
        on("GET", "/api/v2/driver/full/orders/v2", AUTH, this::sortedOrders);
        on("GET", "/api/v2/driver/order/{id}", AUTH, q -> ok(myOrder(q, q.pl("id"))));
        on("PUT", "/api/v2/driver/order/{id}/status", AUTH, this::orderStatus);
        on("PUT", "/api/v2/driver/order/{id}/receive_payment", AUTH, this::receivePayment);
        on("GET", "/api/v1/driver/order/barcode/{code}", AUTH, q -> {
            boolean any = "true".equals(q.q("customs"));
            JSONObject o = findOrder(q.p.get("code"), any ? null : driverId(q));
            if (o == null) throw notFound("Order " + q.p.get("code") + " not found");
            return ok(o);
        });
        on("GET", "/api/v2/admin/custom/driver/orders", AUTH, q -> {
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (JSONObject o : list("orders")) if (hasNumber(o, q.q("search"))) out.add(o);
            return ok(paged(out, q));
        });
        on("GET", "/api/v1/driver/order/detect_status", AUTH, this::detectStatus);
        on("POST", "/api/v1/driver/order/batch_update_status", AUTH, this::batchUpdate);
        on("PUT", "/api/v1/admin/driver/orders/batch_update", AUTH, this::adminBatchUpdate);
        on("POST", "/api/v1/driver/warehouse", AUTH, this::transfer);
        on("PUT", "/api/v1/driver/order/{id}/barcode", AUTH, this::addBarcode);
        on("GET", "/api/v1/driver/order/{id}/{who}/location", AUTH, q -> {
            JSONObject o = myOrder(q, q.pl("id"));
            String who = q.p.get("who");
            if (!who.equals("sender") && !who.equals("recipient")) throw notFound("No endpoint for " + q.path);
            arr("location_requests").put(new JSONObject().put("order_id", o.get("id")).put("party", who).put("date", now()));
            return ok(null, "Location request sent to the " + who);
        });

        // jobs
        on("GET", "/api/v1/driver/job_orders/{id}", AUTH, q -> {
            JSONObject job = myJob(q, q.pl("id"));
            return ok(paged(children(job), q));
        });
        on("PUT", "/api/v1/driver/job_orders/receive_payment", AUTH, this::jobPayment);
        on("PUT", "/api/v1/driver/job/{id}", AUTH, this::jobUpdate);

        // files
        on("POST", "/api/v1/file/upload", OPEN, q -> {
            for (Multipart.Part part : Multipart.parse(q.contentType, q.body)) {
                if ("uploadFile".equals(part.name) || part.filename != null) {
                    return ok(storeFile(part), "Uploaded");
                }
            }
            throw bad("An uploadFile part is required");
        });
        on("POST", "/api/v1/file/upload_multiple", OPEN, q -> {
            JSONArray out = new JSONArray();
            for (Multipart.Part part : Multipart.parse(q.contentType, q.body)) {
                if ("uploadFiles".equals(part.name) || part.filename != null) out.put(storeFile(part));
            }
            if (out.length() == 0) throw bad("At least one uploadFiles part is required");
            return ok(out, "Uploaded");
        });
        on("GET", "/api/v1/file/get/{id}", OPEN, q -> {
            StoredFile f = files.get(q.pl("id"));
            if (f == null) throw notFound("File " + q.p.get("id") + " not found");
            return new Reply(200, f.contentType, f.data);
        });
        on("GET", "/api/v1/file/attachment-url/{id}", AUTH, q -> ok(fileUrl(q.pl("id"))));
        on("GET", "/api/v1/file/multiple-attachment-url", AUTH, q -> {
            JSONArray out = new JSONArray();
            for (String id : csv(q.q("attachment_ids"))) out.put(fileUrl(Long.parseLong(id)));
            return ok(out);
        });
    }

    // ---------------------------------------------------------------- accounts

    private Reply authenticate(Req q) throws JSONException {
        JSONObject b = q.json();
        JSONObject u = findUser(b.optString("username").trim());
        if (u == null || !b.optString("password").equals(u.optString("password"))) {
            throw new ApiError(401, "invalid_credentials", "Invalid login or password", null);
        }
        if (!u.optBoolean("activated")) throw new ApiError(401, "user_not_activated", "This account is not activated", null);
        Session s = newSession(u);
        JSONObject data = new JSONObject().put("id_token", s.token).put("user", userJson(u));
        if (!u.optBoolean("valid_phone")) {
            s.pending = true;
            return envelope(200, "fail", "phone_validation_required",
                    "Your phone number " + u.optString("phone") + " is not verified yet. Verify it to continue.", data);
        }
        if (u.optBoolean("otp_required")) {
            String otp = str(b, "otp");
            if (otp == null || otp.trim().isEmpty()) {
                s.pending = true;
                return envelope(200, "fail", "otp_driver_required", "Enter the code sent to " + u.optString("phone"), data);
            }
            if (!otp.trim().equals(db.optString("otp", "1234"))) {
                sessions.remove(s.token);
                return envelope(200, "fail", "invalid_otp", "The code is not valid", new JSONObject());
            }
            release(u);
        }
        return ok(data, "Authenticated");
    }

    private Reply sendOtp(Req q) throws JSONException {
        JSONObject u = find("users", "user_id", q.p.get("userId"));
        if (u == null || u.optLong("user_id") != q.session.userId) throw notFound("User " + q.p.get("userId") + " not found");
        u.put("otp_sent_date", now());
        return ok(null, "A code was sent to " + u.optString("phone"));
    }

    private Reply verifyPhone(Req q) throws JSONException {
        JSONObject b = q.json();
        JSONObject u = find("users", "user_id", b.opt("user_id"));
        if (u == null) throw notFound("User " + b.opt("user_id") + " not found");
        if (!db.optString("otp", "1234").equals(str(b, "token"))) throw bad("The code is not valid");
        u.put("valid_phone", true);
        release(u);
        return ok(userJson(u), "Phone number verified");
    }

    private Reply passwordReset(Req q) throws JSONException {
        JSONObject b = q.json();
        JSONObject u = findUser(b.optString("email"));
        if (u == null || b.optString("email").isEmpty()) throw notFound("No account with the email " + b.optString("email"));
        arr("password_resets").put(new JSONObject().put("email", b.optString("email"))
                .put("redirect_url", b.optString("redirect_url")).put("date", now()));
        return ok(null, "A link to reset the password was sent to " + b.optString("email"));
    }

    private Reply createProfile(Req q) throws JSONException {
        JSONObject u = find("users", "user_id", q.session.userId);
        JSONObject d = find("drivers", "user_id", q.session.userId);
        if (d == null) {
            JSONObject b = q.json();
            for (String k : new String[]{"first_name", "last_name", "email", "phone", "lang_key"}) {
                if (nonEmpty(str(b, k))) u.put(k, str(b, k));
            }
            d = newDriver(u);
            arr("drivers").put(d);
        }
        return ok(profile(d), "Driver profile created");
    }

    private Reply register(JSONObject b, String via) throws JSONException {
        String email = str(b, "email"), login = nonEmpty(str(b, "login")) ? str(b, "login") : email;
        String phone = str(b, "phone");
        if (!nonEmpty(email) && !nonEmpty(login)) throw bad("An email is required");
        if (!nonEmpty(str(b, "password"))) throw bad("A password is required");
        if (findUser(email) != null || findUser(login) != null || (nonEmpty(phone) && findUser(phone) != null)) {
            throw bad("A user with this email, login or phone already exists");
        }
        long marketplace = b.optLong("marketplace_id", 1);
        JSONObject u = new JSONObject().put("user_id", id()).put("login", login).put("email", email)
                .put("phone", phone == null ? JSONObject.NULL : phone).put("activated", true).put("valid_phone", false)
                .put("marketplace_id", marketplace > 0 ? marketplace : 1);
        arr("users").put(u);
        JSONObject d = newDriver(u).put("registered_via", via);
        arr("drivers").put(d);
        applyProfile(u, d, b);
        return ok(new JSONObject().put("driver_id", d.get("driver_id")).put("user_id", u.get("user_id")), "Registered");
    }

    /** Maps the flat v2 signup body onto the body that register and update read. */
    private JSONObject signupBody(JSONObject b) throws JSONException {
        JSONObject v = new JSONObject().put("make", reference(b.opt("vehicle_make_id"))).put("model", reference(b.opt("vehicle_model_id")))
                .put("plate_number", b.opt("vehicle_plate_number")).put("reg_year", b.opt("vehicle_reg_year"))
                .put("type", b.opt("vehicle_type"));
        if (b.optLong("vehicle_image_id") > 0) v.put("car_image", FILE_PATH + b.optLong("vehicle_image_id"));
        return copy(b).put("vehicle", v).put("image_id", b.opt("personal_image_id"));
    }

    private Reply updateDriver(Req q) throws JSONException {
        JSONObject d = me(q), u = find("users", "user_id", d.get("user_id")), b = q.json();
        for (String k : new String[]{"email", "login", "phone"}) {
            JSONObject other = nonEmpty(str(b, k)) ? findUser(str(b, k)) : null;
            if (other != null && other != u) throw bad("The " + k + " " + str(b, k) + " is already in use");
        }
        applyProfile(u, d, b);
        return ok(new JSONObject().put("driver_id", d.get("driver_id")).put("user_id", u.get("user_id")), "Profile updated");
    }

    private void applyProfile(JSONObject u, JSONObject d, JSONObject b) throws JSONException {
        for (String k : new String[]{"first_name", "last_name", "email", "login", "phone", "password"}) {
            if (nonEmpty(str(b, k))) u.put(k, str(b, k));
        }
        if (b.has("gender")) d.put("is_male", !"female".equals(str(b, "gender")));
        for (String k : new String[]{"birth_date", "rta_card", "company_trade_license", "dispatchable", "push_status",
                "sms_status", "city_id", "full_address", "id_number", "id_expiration_date", "driving_license_number",
                "driving_license_expiration_date", "nationality", "vehicle_image_id"}) {
            if (!b.isNull(k)) d.put(k, b.get(k));
        }
        String[][] images = {{"image_id", "photo"}, {"license_image_id", "license_image"},
                {"emirates_id_front_id", "emirates_id_front"}, {"emirates_id_back_id", "emirates_id_back"}};
        for (String[] k : images) {
            String v = str(b, k[0]);
            if (v == null) continue;
            if (v.matches("\\d+")) {
                if (Long.parseLong(v) <= 0) continue;
                d.put(k[0], Long.parseLong(v)).put(k[1], FILE_PATH + v);
            } else {
                d.put(k[1], v);
            }
        }
        if (nonEmpty(str(b, "languages"))) d.put("languages", "{" + str(b, "languages") + "}");
        JSONObject v = b.optJSONObject("vehicle");
        if (v != null && v.length() > 0) {
            JSONObject cur = d.optJSONObject("vehicle");
            if (cur == null) cur = new JSONObject().put("id", v.has("id") ? v.get("id") : id());
            d.put("vehicle", merge(cur, v, false)).put("vehicle_id", cur.get("id"));
        } else if (b.has("vehicle_id") && !b.isNull("vehicle_id")) {
            d.put("vehicle_id", b.get("vehicle_id"));
        }
    }

    private Reply registerDevice(Req q) throws JSONException {
        JSONObject b = q.json(), d = me(q);
        JSONArray devices = arr("devices");
        for (int i = devices.length() - 1; i >= 0; i--) {
            if (devices.getJSONObject(i).optString("device_uuid").equals(b.optString("device_uuid"))) devices.remove(i);
        }
        devices.put(copy(b).put("driver_id", d.get("driver_id")).put("date", now()));
        return ok(null, "Device registered");
    }

    private Reply drivers(Req q) throws JSONException {
        me(q);
        String mp = q.q("marketplaceId");
        List<JSONObject> found = searchDrivers(q.q("search"), q.q("status"), mp == null || mp.isEmpty() ? 0 : Long.parseLong(mp));
        JSONObject supplier = db.getJSONObject("supplier");
        return ok(new JSONObject().put("supplier", new JSONObject().put("id", supplier.get("id")).put("name", supplier.get("name")))
                .put("drivers", paged(found, q)));
    }

    private List<JSONObject> searchDrivers(String search, String status, long marketplace) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject d : list("drivers")) {
            JSONObject info = driverInfo(d);
            if (nonEmpty(status) && !status.equalsIgnoreCase(d.optString("status"))) continue;
            if (marketplace > 0 && d.optLong("marketplace_id") != marketplace) continue;
            if (matches(search, info, "name", "login", "email", "phone")) out.add(info);
        }
        return out;
    }

    // ---------------------------------------------------------------- orders

    private Reply listOrders(Req q) throws JSONException {
        Set<String> statuses = csv(q.q("status")), types = csv(q.q("types"));
        String tab = q.q("tab");
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : myOrders(q)) {
            String s = o.optString("status");
            if (!o.isNull("job_id")) continue;
            if (!statuses.isEmpty() && !statuses.contains(s)) continue;
            if (statuses.isEmpty() && tab != null && "4".equals(tab.trim()) != FINAL.contains(s)) continue;
            if (!types.isEmpty() && !typeMatches(o, types)) continue;
            out.add(o);
        }
        final String by = q.q("order_by") == null ? "created_date" : q.q("order_by");
        final int dir = "desc".equalsIgnoreCase(q.q("order_by_direction")) ? -1 : 1;
        Collections.sort(out, (a, b) -> {
            String x = str(a, by), y = str(b, by);
            return x == null || y == null ? (x == null ? (y == null ? 0 : 1) : -1) : dir * x.compareTo(y);
        });
        return ok(paged(out, q));
    }

    /** Open orders of the driver, nearest first: pickups by their pickup point, deliveries by their drop point. */
    private Reply sortedOrders(Req q) throws JSONException {
        final double lat = Double.parseDouble(q.q("current_lat") == null ? "0" : q.q("current_lat"));
        final double lng = Double.parseDouble(q.q("current_lng") == null ? "0" : q.q("current_lng"));
        Set<String> types = csv(q.q("types"));
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : myOrders(q)) {
            if (FINAL.contains(o.optString("status")) || !o.isNull("job_id")) continue;
            if (types.isEmpty() || typeMatches(o, types)) out.add(o);
        }
        Collections.sort(out, (a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
        return ok(new JSONObject().put("total", out.size()).put("list", toArray(out)));
    }

    private static double distance(JSONObject o, double lat, double lng) {
        JSONObject at = o.optJSONObject(isPickup(o.optString("status")) ? "pickup_location" : "drop_location");
        if (at == null) return Double.MAX_VALUE;
        double dLat = at.optDouble("lat") - lat, dLon = (at.optDouble("lon") - lng) * Math.cos(Math.toRadians(lat));
        return dLat * dLat + dLon * dLon;
    }

    private Reply orderStatus(Req q) throws JSONException {
        JSONObject o = myOrder(q, q.pl("id")), b = q.json();
        String s = norm(str(b, "status"));
        if (!nonEmpty(s)) throw bad("A status is required");
        checkOpen(o, s);
        setStatus(o, s, nonEmpty(str(b, "event_date")) ? str(b, "event_date") : now(),
                str(b, "driver_cancellation_note"), str(b, "cancellation_reason"));
        if (b.has("actual_delivery_option")) o.put("actual_delivery_option", b.get("actual_delivery_option"));
        if (b.optJSONObject("signature") != null) applySignature(o, b.getJSONObject("signature"));
        return ok(o, "Order " + o.optString("order_number") + " is now " + s);
    }

    private void checkOpen(JSONObject o, String next) {
        String s = o.optString("status");
        if (FINAL.contains(s) && !s.equals(next)) throw bad("Order " + o.optString("order_number") + " is already " + s);
    }

    private void setStatus(JSONObject o, String status, String date, String note, String reason) throws JSONException {
        o.put("status", status);
        o.getJSONArray("history_items").put(new JSONObject().put("id", id()).put("order_id", o.get("id"))
                .put("status", status).put("date", date)
                .put("driver_cancellation_note", note == null ? JSONObject.NULL : note)
                .put("cancellation_reason", reason == null ? JSONObject.NULL : reason));
        if ("completed".equals(status)) o.put("completed_date", date);
    }

    /** Stores a delivery signature (recipient name, phone, ids) or a sender one on the order. */
    private void applySignature(JSONObject o, JSONObject sig) throws JSONException {
        boolean sender = "sender_signature".equals(str(sig, "type"));
        Object photo = pick(sig, "photo_id", "photoId");
        JSONArray photos = sig.optJSONArray("photo_ids");
        if (photo == null && photos != null && photos.length() > 0) photo = photos.get(0);
        Object[][] fields = {
                {sender ? "sender_from" : "delivered_to", pick(sig, "name")},
                {sender ? "sender_phone" : "delivered_to_phone", pick(sig, "phone")},
                {sender ? "sender_signature_id" : "delivery_signature_id", pick(sig, "signature_id", "signatureId")},
                {sender ? "sender_photo_id" : "delivered_to_photo_id", photo}};
        for (Object[] f : fields) if (f[1] != null) o.put((String) f[0], f[1]);
        if (photos != null) o.put(sender ? "sender_photo_ids" : "delivered_to_photo_ids", photos);
    }

    private Reply receivePayment(Req q) throws JSONException {
        JSONObject o = myOrder(q, q.pl("id"));
        Object body = q.any();
        JSONArray items = body instanceof JSONArray ? (JSONArray) body : null;
        String payType = null;
        if (body instanceof JSONObject) {
            JSONObject b = (JSONObject) body;
            Object t = pick(b, "payment_type", "paymentType");
            payType = t == null ? null : norm(t.toString());
            for (Iterator<String> it = b.keys(); it.hasNext() && items == null; ) items = b.optJSONArray(it.next());
        }
        if (items == null || items.length() == 0) throw bad("No charge items to pay");
        for (int i = 0; i < items.length(); i++) markPaid(o, items.getJSONObject(i), payType);
        return ok(new JSONObject().put("list", o.getJSONArray("charge_items")), "Payment received");
    }

    /** Marks one charge item of the order as paid, found by its id, or else by its charge type. */
    private JSONObject markPaid(JSONObject o, JSONObject item, String payType) throws JSONException {
        Object id = pick(item, "charge_id", "chargeId", "id");
        Object type = pick(item, "charge_type", "chargeType");
        JSONArray charges = o.getJSONArray("charge_items");
        for (int i = 0; i < charges.length(); i++) {
            JSONObject c = charges.getJSONObject(i);
            boolean hit = id != null ? c.optString("id").equals(id.toString())
                    : type != null && c.optString("charge_type").equals(norm(type.toString()));
            if (!hit) continue;
            c.put("paid", item.isNull("paid") || item.optBoolean("paid"));
            if (payType != null) c.put("payment_type", payType);
            Object[][] extra = {{"receipt", pick(item, "receipt")}, {"request_id", pick(item, "request_id", "requestId")},
                    {"attachment_id", pick(item, "attachment_id", "attachmentId")}};
            for (Object[] e : extra) if (e[1] != null) c.put((String) e[0], e[1]);
            boolean all = true;
            for (int j = 0; j < charges.length(); j++) all &= charges.getJSONObject(j).optBoolean("paid");
            o.put("payment_status", all);
            return c;
        }
        throw notFound("Order " + o.optString("order_number") + " has no charge " + (id != null ? id : type));
    }

    private Reply detectStatus(Req q) throws JSONException {
        String number = q.q("orderNumber");
        JSONObject o = myOrderByNumber(q, number);
        String s = o.optString("status");
        if (FINAL.contains(s)) throw bad("Order " + number + " is already " + s);
        String next = isPickup(s) ? "picked_up" : "completed";
        String wanted = norm(q.q("status"));
        if (nonEmpty(wanted) && !wanted.equals(next)) {
            throw bad("Order " + number + " is " + s + " and can not be set to " + wanted);
        }
        return ok(next, "Order " + number + " can be set to " + next);
    }

    private Reply batchUpdate(Req q) throws JSONException {
        JSONObject b = q.json();
        String status = norm(str(b, "order_status"));
        if (!nonEmpty(status)) throw bad("An order_status is required");
        JSONObject sig = b.optJSONObject("order_signature");
        JSONArray numbers = b.optJSONArray("order_numbers"), failed = new JSONArray();
        long me = driverId(q);
        for (int i = 0; numbers != null && i < numbers.length(); i++) {
            JSONObject o = findOrder(numbers.getString(i), me);
            if (o == null || FINAL.contains(o.optString("status"))) {
                failed.put(numbers.getString(i));
                continue;
            }
            setStatus(o, status, now(), null, null);
            if (sig != null && nonEmpty(str(sig, "type"))) applySignature(o, sig);
        }
        return ok(new JSONObject().put("failed_order_numbers", failed), failed.length() == 0 ? "All orders updated" : "Some orders were not updated");
    }

    private Reply adminBatchUpdate(Req q) throws JSONException {
        JSONObject b = q.json(), wh = b.optJSONObject("warehouse"), dr = b.optJSONObject("driver");
        String status = norm(str(b, "order_status"));
        if (!nonEmpty(status)) throw bad("An order_status is required");
        if (dr != null && find("drivers", "driver_id", dr.opt("id")) == null) throw notFound("Driver " + dr.opt("id") + " not found");
        if (wh != null && find("warehouses", "id", wh.opt("id")) == null) throw notFound("Warehouse " + wh.opt("id") + " not found");
        JSONArray numbers = b.optJSONArray("order_numbers");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; numbers != null && i < numbers.length(); i++) {
            JSONObject o = findOrder(numbers.getString(i), null);
            if (o == null) throw notFound("Order " + numbers.getString(i) + " not found");
            found.add(o);
        }
        for (JSONObject o : found) {
            setStatus(o, status, now(), null, null);
            if (wh != null) o.put("warehouse", new JSONObject().put("id", wh.get("id")).put("name", wh.opt("name")));
            if (dr != null) o.put("driver_id", dr.get("id"));
        }
        return ok(new JSONObject().put("updated", found.size()), found.size() + " orders updated");
    }

    private Reply transfer(Req q) throws JSONException {
        JSONObject b = q.json(), target = b.optJSONObject("driver");
        long me = driverId(q);
        JSONObject d = target == null ? null : find("drivers", "driver_id", target.opt("id"));
        if (d == null) throw notFound("Driver " + (target == null ? "" : target.opt("id")) + " not found");
        JSONArray numbers = b.optJSONArray("order_numbers");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int i = 0; numbers != null && i < numbers.length(); i++) {
            JSONObject o = findOrder(numbers.getString(i), me);
            if (o == null) throw notFound("Order " + numbers.getString(i) + " not found");
            found.add(o);
        }
        for (JSONObject o : found) o.put("driver_id", d.get("driver_id")).put("transferred_from", me);
        return ok(new JSONObject().put("transferred", found.size()), found.size() + " orders transferred");
    }

    private Reply addBarcode(Req q) throws JSONException {
        JSONObject o = myOrder(q, q.pl("id"));
        String code = q.q("barcode");
        if (!nonEmpty(code)) throw bad("A barcode is required");
        JSONObject owner = findOrder(code, null);
        if (owner != null && owner != o) throw bad("The barcode " + code + " belongs to order " + owner.optString("order_number"));
        JSONArray codes = o.getJSONArray("barcodes");
        for (int i = 0; i < codes.length(); i++) {
            if (code.equals(codes.getJSONObject(i).optString("barcode"))) return ok(codes.getJSONObject(i), "Barcode already saved");
        }
        JSONObject item = new JSONObject().put("id", id()).put("order_id", o.get("id")).put("barcode", code)
                .put("type", q.q("barcodeType") == null ? JSONObject.NULL : q.q("barcodeType"));
        codes.put(item);
        return ok(item, "Barcode saved");
    }

    // ---------------------------------------------------------------- jobs

    private JSONObject myJob(Req q, long id) throws JSONException {
        JSONObject job = myOrder(q, id);
        if (!"job".equals(job.optString("type"))) throw notFound("Job " + id + " not found");
        return job;
    }

    private List<JSONObject> children(JSONObject job) {
        return filter("orders", "job_id", job.optString("id"));
    }

    private Reply jobUpdate(Req q) throws JSONException {
        JSONObject job = myJob(q, q.pl("id")), b = q.json();
        Object st = pick(b, "status");
        String status = st == null ? null : norm(st.toString());
        if (!nonEmpty(status)) throw bad("A status is required");
        checkOpen(job, status);
        String date = now();
        setStatus(job, status, date, null, null);
        Object sig = pick(b, "signatureDTO", "signature_dto", "signature");
        if (sig instanceof JSONObject) applySignature(job, (JSONObject) sig);
        Object list = pick(b, "jobStatuses", "job_statuses");
        List<JSONObject> kids = children(job);
        if (list instanceof JSONArray) {
            JSONArray items = (JSONArray) list;
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                Object oid = pick(it, "orderId", "order_id"), number = pick(it, "orderNumber", "order_number");
                for (JSONObject kid : kids) {
                    if (!kid.optString("id").equals(String.valueOf(oid)) && !kid.optString("order_number").equals(String.valueOf(number))) continue;
                    Object s = pick(it, "status");
                    String ks = s == null || PICKUP.contains(status) ? status : norm(s.toString());
                    if (!ks.equals(kid.optString("status"))) setStatus(kid, ks, date, null, null);
                    if (it.has("scanned")) kid.put("scanned", it.optBoolean("scanned"));
                }
            }
        } else {
            for (JSONObject kid : kids) if (!FINAL.contains(kid.optString("status"))) setStatus(kid, status, date, null, null);
        }
        return ok(job, "Job " + job.optString("order_number") + " is now " + status);
    }

    private Reply jobPayment(Req q) throws JSONException {
        Object body = q.any();
        if (!(body instanceof JSONArray)) throw bad("A JSON array of charge items is expected");
        JSONArray items = (JSONArray) body, paid = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject it = items.getJSONObject(i);
            Object oid = pick(it, "order_id", "orderId");
            if (oid == null) throw bad("Each charge item needs an order_id");
            paid.put(markPaid(myOrder(q, Long.parseLong(oid.toString())), it, null));
        }
        return ok(new JSONObject().put("list", paid), "Payment received");
    }

    // ---------------------------------------------------------------- files

    private JSONObject storeFile(Multipart.Part part) throws JSONException {
        StoredFile f = new StoredFile();
        f.name = part.filename != null ? part.filename : part.name;
        f.contentType = part.contentType != null ? part.contentType : "application/octet-stream";
        f.data = part.data;
        long id = id();
        files.put(id, f);
        return new JSONObject().put("id", id).put("url", FILE_PATH + id).put("name", f.name);
    }

    private String fileUrl(long id) {
        if (!files.containsKey(id)) throw notFound("File " + id + " not found");
        return FILE_PATH + id;
    }

    // ---------------------------------------------------------------- data helpers

    private void loadSeed() throws JSONException {
        JSONObject defaults = db.getJSONObject("driver_defaults");
        for (JSONObject d : list("drivers")) merge(d, defaults, true);
        for (JSONObject o : list("orders")) {
            for (String k : ORDER_NULLABLE) if (!o.has(k)) o.put(k, JSONObject.NULL);
            for (String k : new String[]{"charge_items", "history_items", "barcodes"}) if (!o.has(k)) o.put(k, new JSONArray());
            if (!o.has("currency")) o.put("currency", new JSONObject().put("code", db.getJSONObject("m_settings").optString("currency", "AED")));
            if (!o.has("id_card_required")) o.put("id_card_required", false);
            for (Object h : iter(o.getJSONArray("history_items"))) {
                JSONObject item = (JSONObject) h;
                for (String k : new String[]{"driver_cancellation_note", "cancellation_reason"}) if (!item.has(k)) item.put(k, JSONObject.NULL);
            }
        }
        for (JSONObject f : list("files")) {
            StoredFile s = new StoredFile();
            s.name = f.optString("name");
            s.contentType = f.optString("content_type", "application/octet-stream");
            s.data = Base64.getDecoder().decode(f.getString("base64"));
            files.put(f.getLong("id"), s);
        }
        db.remove("files");
        for (String k : new String[]{"devices", "password_resets", "location_requests"}) {
            if (!db.has(k)) db.put(k, new JSONArray());
        }
    }

    /** A list of the data (all exist after loadSeed). */
    private JSONArray arr(String key) {
        return db.optJSONArray(key);
    }

    private List<JSONObject> list(String key) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object o : iter(arr(key))) out.add((JSONObject) o);
        return out;
    }

    private static List<Object> iter(JSONArray a) {
        List<Object> out = new ArrayList<Object>();
        for (int i = 0; i < a.length(); i++) out.add(a.opt(i));
        return out;
    }

    /** The first item of the list whose field has the value (compared as text), or null. */
    private JSONObject find(String key, String field, Object value) {
        List<JSONObject> l = filter(key, field, value == null ? "" : String.valueOf(value));
        return l.isEmpty() ? null : l.get(0);
    }

    /** The items whose field equals the value as text; a null value keeps them all. */
    private List<JSONObject> filter(String key, String field, String value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : list(key)) if (value == null || value.equals(str(o, field))) out.add(o);
        return out;
    }

    private JSONObject findUser(String name) {
        if (!nonEmpty(name)) return null;
        String digits = name.replaceAll("\\D", "");
        for (JSONObject u : list("users")) {
            if (name.equalsIgnoreCase(u.optString("login")) || name.equalsIgnoreCase(u.optString("email"))) return u;
            if (!name.contains("@") && digits.length() >= 7 && digits.equals(u.optString("phone").replaceAll("\\D", ""))) return u;
        }
        return null;
    }

    private JSONObject userJson(JSONObject u) throws JSONException {
        JSONObject out = new JSONObject();
        for (String k : USER_KEYS) out.put(k, u.has(k) ? u.get(k) : JSONObject.NULL);
        return out.put("full_name", (u.optString("first_name") + " " + u.optString("last_name")).trim());
    }

    private JSONObject newDriver(JSONObject u) throws JSONException {
        JSONObject d = copy(db.getJSONObject("driver_defaults")).put("driver_id", id()).put("user_id", u.get("user_id"));
        return d.put("marketplace_id", u.optLong("marketplace_id", 1));
    }

    /** The driver record with its user's public fields and its supplier: what GET /api/v1/driver/account returns. */
    private JSONObject profile(JSONObject d) throws JSONException {
        JSONObject p = merge(copy(d), userJson(find("users", "user_id", d.get("user_id"))), false);
        return p.put("marketplace_id", d.get("marketplace_id")).put("supplier", db.getJSONObject("supplier"));
    }

    private JSONObject driverInfo(JSONObject d) throws JSONException {
        JSONObject p = profile(d), info = new JSONObject();
        for (String k : new String[]{"driver_id", "user_id", "login", "first_name", "last_name", "full_name", "email",
                "phone", "activated", "status", "duty_status", "marketplace_id", "supplier"}) {
            info.put(k, p.opt(k) == null ? JSONObject.NULL : p.opt(k));
        }
        return info.put("id", d.get("driver_id")).put("name", p.optString("full_name"));
    }

    /** The driver of the calling user; a user without one gets 404 customer_not_found with its user. */
    private JSONObject me(Req q) throws JSONException {
        JSONObject d = find("drivers", "user_id", q.session.userId);
        if (d == null) {
            JSONObject data = new JSONObject().put("user", userJson(find("users", "user_id", q.session.userId)))
                    .put("id_token", q.session.token);
            throw new ApiError(404, "customer_not_found", "This user has no driver profile", data);
        }
        return d;
    }

    private long driverId(Req q) throws JSONException {
        return me(q).getLong("driver_id");
    }

    private List<JSONObject> myOrders(Req q) throws JSONException {
        return filter("orders", "driver_id", String.valueOf(driverId(q)));
    }

    private JSONObject myOrder(Req q, long id) throws JSONException {
        JSONObject o = find("orders", "id", id);
        if (o == null || o.optLong("driver_id") != driverId(q)) throw notFound("Order " + id + " not found");
        return o;
    }

    private JSONObject myOrderByNumber(Req q, String number) throws JSONException {
        JSONObject o = findOrder(number, driverId(q));
        if (o == null) throw notFound("Order " + number + " not found");
        return o;
    }

    /** An order with this order number, shipment number or piece barcode (of one driver when driverId is set). */
    private JSONObject findOrder(String number, Long driverId) throws JSONException {
        for (JSONObject o : list("orders")) {
            if (driverId != null && o.optLong("driver_id") != driverId) continue;
            if (hasNumber(o, number)) return o;
        }
        return null;
    }

    private static boolean hasNumber(JSONObject o, String number) throws JSONException {
        if (number == null) return false;
        String n = number.trim();
        if (n.equalsIgnoreCase(o.optString("order_number")) || n.equalsIgnoreCase(o.optString("shipment_number"))) return true;
        for (Object b : iter(o.getJSONArray("barcodes"))) if (n.equalsIgnoreCase(((JSONObject) b).optString("barcode"))) return true;
        return false;
    }

    private static boolean isPickup(String status) {
        return PICKUP.contains(status) || (status.contains("pickup") || status.contains("sender")) && !FINAL.contains(status);
    }

    private static boolean typeMatches(JSONObject o, Set<String> types) {
        String s = o.optString("status");
        return types.contains(o.optString("type")) || types.contains("pickup") && isPickup(s)
                || types.contains("delivery") && !isPickup(s) && !FINAL.contains(s);
    }

    private JSONObject reference(Object id) throws JSONException {
        JSONObject r = id == null ? null : find("references", "id", id);
        if (r == null) return id == null ? null : new JSONObject().put("id", id);
        return new JSONObject().put("id", r.get("id")).put("name", r.opt("name")).put("code", r.opt("code"));
    }

    private static boolean matches(String search, JSONObject o, String... keys) {
        if (!nonEmpty(search)) return true;
        String s = search.toLowerCase(Locale.ROOT);
        for (String k : keys) if (o.optString(k).toLowerCase(Locale.ROOT).contains(s)) return true;
        return false;
    }

    private static List<JSONObject> page(List<JSONObject> all, Req q) {
        int size = q.qi("size", 20), page = q.qi("page", 0);
        if (size <= 0) size = 20;
        int from = Math.min(all.size(), Math.max(0, page) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static JSONObject paged(List<JSONObject> all, Req q) throws JSONException {
        return new JSONObject().put("total", all.size()).put("list", toArray(page(all, q)));
    }

    private static JSONArray toArray(List<JSONObject> l) {
        JSONArray a = new JSONArray();
        for (JSONObject o : l) a.put(o);
        return a;
    }

    private static Set<String> csv(String s) {
        Set<String> out = new LinkedHashSet<String>();
        if (s != null) for (String v : s.split(",")) if (!v.trim().isEmpty()) out.add(v.trim().toLowerCase(Locale.ROOT));
        return out;
    }

    /** A string value, or null when the key is missing or JSON null (the same on org.json and Android). */
    static String str(JSONObject o, String key) {
        return o.isNull(key) ? null : String.valueOf(o.opt(key));
    }

    /** The first of the keys that holds a non-null value. */
    private static Object pick(JSONObject o, String... keys) {
        for (String k : keys) if (!o.isNull(k)) return o.opt(k);
        return null;
    }

    private static String norm(String s) {
        return s == null ? null : s.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean nonEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }

    /** Copies the keys of src into dst (only those dst lacks when onlyMissing). */
    private static JSONObject merge(JSONObject dst, JSONObject src, boolean onlyMissing) throws JSONException {
        for (Iterator<String> it = src.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!onlyMissing || !dst.has(k)) dst.put(k, copyValue(src.get(k)));
        }
        return dst;
    }

    private static JSONObject copy(JSONObject o) {
        return (JSONObject) copyValue(o);
    }

    private static Object copyValue(Object v) {
        try {
            return v instanceof JSONObject || v instanceof JSONArray ? new JSONTokener(v.toString()).nextValue() : v;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Set<String> set(String... values) {
        return new HashSet<String>(Arrays.asList(values));
    }

    private long id() {
        return nextId++;
    }

    static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    // ---------------------------------------------------------------- tokens

    private Session newSession(JSONObject u) throws JSONException {
        long exp = System.currentTimeMillis() / 1000 + TOKEN_SECONDS;
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(UTF8));
        String body = b64.encodeToString(new JSONObject().put("sub", u.optString("login")).put("exp", exp)
                .put("jti", String.valueOf(id())).toString().getBytes(UTF8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret, "HmacSHA256"));
            String token = head + "." + body + "." + b64.encodeToString(mac.doFinal((head + "." + body).getBytes(UTF8)));
            Session s = new Session(token, u.getLong("user_id"), exp);
            sessions.put(token, s);
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes the user's tokens that waited for phone or OTP verification usable. */
    private void release(JSONObject u) throws JSONException {
        for (Session s : sessions.values()) if (s.userId == u.getLong("user_id")) s.pending = false;
    }

    private Session checkToken(String header, int access) {
        String token = header != null && header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : null;
        Session s = token == null ? null : sessions.get(token);
        if (s != null && s.expires < System.currentTimeMillis() / 1000) {
            sessions.remove(token);
            s = null;
        }
        if (access == OPEN) return s;
        if (s == null) throw new ApiError(401, "unauthorized", token == null ? "Authentication required" : "The token is invalid or expired", null);
        if (s.pending && access == AUTH) throw new ApiError(401, "unauthorized", "The phone number or the OTP must be verified first", null);
        return s;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void exchange(HttpExchange ex) throws IOException {
        Reply r;
        Req q = new Req();
        try {
            q.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            q.path = ex.getRequestURI().getPath();
            q.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            q.host = ex.getRequestHeaders().getFirst("Host");
            q.body = readAll(ex.getRequestBody());
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    int eq = pair.indexOf('=');
                    String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    if (!q.query.containsKey(k)) q.query.put(k, new ArrayList<String>());
                    q.query.get(k).add(v);
                }
            }
            synchronized (this) {
                log(q);
                r = dispatch(q, ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (ApiError e) {
            r = envelope(e.http, e.http == 200 ? "fail" : "error", e.code, e.getMessage(), e.data);
        } catch (JSONException | ClassCastException | IllegalArgumentException e) {
            r = envelope(400, "error", "bad_request", "Bad request: " + e.getMessage(), null);
        } catch (Exception e) {
            r = envelope(500, "error", "server_error", String.valueOf(e), null);
        }
        byte[] out = r.body;
        if (r.type.startsWith("application/json")) {
            String base = q.base(), text = new String(out, UTF8);
            text = text.replace("\"" + FILE_PATH, "\"" + base + FILE_PATH)
                    .replace("\"" + FILE_PATH.replace("/", "\\/"), "\"" + base.replace("/", "\\/") + FILE_PATH.replace("/", "\\/"));
            out = text.getBytes(UTF8);
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, out.length == 0 ? -1 : out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Reply dispatch(Req q, String authorization) throws Exception {
        String[] parts = split(q.path);
        for (Route route : routes) {
            if (!route.method.equals(q.method) || route.parts.length != parts.length) continue;
            q.p.clear();
            boolean hit = true;
            for (int i = 0; i < parts.length && hit; i++) {
                String want = route.parts[i];
                if (want.startsWith("{")) q.p.put(want.substring(1, want.length() - 1), parts[i]);
                else hit = want.equals(parts[i]);
            }
            if (!hit) continue;
            q.session = checkToken(authorization, route.access);
            return route.handler.handle(q);
        }
        throw notFound("No endpoint " + q.method + " " + q.path);
    }

    private void log(Req q) throws JSONException {
        JSONObject entry = new JSONObject().put("method", q.method).put("path", q.path);
        JSONObject query = new JSONObject();
        for (Map.Entry<String, List<String>> e : q.query.entrySet()) query.put(e.getKey(), e.getValue().get(e.getValue().size() - 1));
        boolean multipart = q.contentType != null && q.contentType.toLowerCase(Locale.ROOT).startsWith("multipart/");
        entry.put("query", query).put("body", multipart ? "(multipart, " + q.body.length + " bytes)" : q.text());
        requests.add(entry);
        if (requests.size() > 10000) requests.remove(0);
    }

    static Reply ok(Object data) {
        return ok(data, "OK");
    }

    static Reply ok(Object data, String message) {
        return envelope(200, "success", "", message, data);
    }

    static Reply envelope(int http, String status, String code, String message, Object data) {
        try {
            JSONObject e = new JSONObject().put("status", status).put("code", code == null ? JSONObject.NULL : code)
                    .put("message", message == null ? "" : message).put("data", data == null ? JSONObject.NULL : data);
            return new Reply(http, "application/json; charset=utf-8", e.toString().getBytes(UTF8));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static ApiError bad(String message) {
        return new ApiError(400, "bad_request", message, null);
    }

    static ApiError notFound(String message) {
        return new ApiError(404, "not_found", message, null);
    }

    private static String[] split(String path) {
        List<String> out = new ArrayList<String>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out.toArray(new String[0]);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
