package com.miretor.wingdriver.data.client;

import com.miretor.wingdriver.utility.AppPreferences;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Base of the API services: the HTTP client, the media types of request bodies, and the request
 * builders that put the server address of the current mode in front of each action. A request
 * without its own Authorization header carries the stored token of the logged-in driver.
 */
public class WingService {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType IMAGE_FILE = MediaType.parse("image/jpeg");
    public static final MediaType AUDIO_FILE = MediaType.parse("audio/mpeg");
    public static final MediaType ANY_AUDIO_FILE = MediaType.parse("audio/*");

    private static String baseUrl;

    private final OkHttpClient httpClient;

    public WingService(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Sets the server address that actions are resolved against, e.g. "http://127.0.0.1:8080".
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static Request.Builder getRequestBuilder(String action) {
        return getRequestBuilder(action, null, null);
    }

    public static Request.Builder getRequestBuilder(String action, Map<String, Object> queryParams) {
        return getRequestBuilder(action, queryParams, null);
    }

    /**
     * Query parameters are added to any query the action already holds; null values are left out.
     */
    public static Request.Builder getRequestBuilder(String action, Map<String, Object> queryParams, Map<String, String> headers) {
        HttpUrl.Builder url = HttpUrl.get(baseUrl + action).newBuilder();
        if (queryParams != null) {
            for (Map.Entry<String, Object> param : queryParams.entrySet()) {
                if (param.getValue() != null) {
                    url.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
                }
            }
        }
        Request.Builder builder = new Request.Builder().url(url.build());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        String token = AppPreferences.getAuthToken();
        if ((headers == null || !headers.containsKey("Authorization")) && token != null && !token.isEmpty()) {
            builder.header("Authorization", "Bearer " + token);
        }
        return builder;
    }

    public <V> PageIterator<V> createPageIterator() {
        return new PageIterator<>();
    }
}
