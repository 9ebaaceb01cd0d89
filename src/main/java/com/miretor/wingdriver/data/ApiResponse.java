package com.miretor.wingdriver.data;

import com.miretor.wingdriver.network.gson.GsonHolder;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's reply envelope {status, code, message, data}, read once from the response body.
 * Status is "success", "fail" or "error"; data may be an object, an array, a string or a boolean.
 */
public class ApiResponse<T> {

    public enum Status {
        SUCCESS, FAIL, ERROR, UNKNOWN;

        public boolean isSuccess() {
            return this == SUCCESS;
        }
    }

    private Status status = Status.UNKNOWN;
    private String code;
    private String message;
    private Object data;
    private T object;

    /**
     * Parses the envelope; a body that is not a JSON object throws JSONException.
     */
    public ApiResponse(Response response) throws JSONException, IOException {
        parse(new JSONObject(bodyOf(response)));
    }

    /**
     * Also reads the whole body into the given class with the shared Gson. A body that is not a
     * JSON object leaves the status unknown and the object null.
     */
    public ApiResponse(Response response, Class<T> type) throws IOException {
        String body = bodyOf(response);
        try {
            parse(new JSONObject(body));
            object = GsonHolder.gson.fromJson(body, type);
        } catch (JSONException | RuntimeException e) {
            message = e.getMessage();
        }
    }

    private static String bodyOf(Response response) throws IOException {
        ResponseBody body = response.body();
        return body == null ? "" : body.string();
    }

    private void parse(JSONObject json) {
        String value = json.optString("status");
        for (Status s : Status.values()) {
            if (s.name().equalsIgnoreCase(value)) status = s;
        }
        code = json.isNull("code") ? "" : json.optString("code");
        message = json.isNull("message") ? null : json.optString("message");
        data = json.isNull("data") ? null : json.opt("data");
    }

    public boolean isSuccess() {
        return status == Status.SUCCESS;
    }

    public boolean isFail() {
        return status == Status.FAIL;
    }

    public boolean isError() {
        return status == Status.ERROR;
    }

    public Status getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public JSONObject getData() {
        return data instanceof JSONObject ? (JSONObject) data : null;
    }

    public JSONObject getJSONObject() {
        return getData();
    }

    public JSONArray getJSONArray() {
        return data instanceof JSONArray ? (JSONArray) data : null;
    }

    public JSONArray getJsonArray() {
        return getJSONArray();
    }

    public String getString() {
        return data == null ? null : data.toString();
    }

    public boolean getBoolean() {
        return Boolean.TRUE.equals(data) || "true".equals(data);
    }

    public T getObject() {
        return object;
    }
}
