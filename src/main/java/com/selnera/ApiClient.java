package com.selnera;

import android.content.Context;

import org.json.JSONObject;

import body.JsonRequestBody;
import config.RequestConfig;
import http.request.HttpRequest;
import http.request.HttpRequestExecutor;
import request.RequestBuilder;

/**
 * Talks to the token server at the endpoint's primary URL and keeps its last answer, whose fields
 * get reads.
 */
public class ApiClient {
    private static volatile ApiClient instance;
    private final Context context;
    private JSONObject last = new JSONObject();

    private ApiClient(Context context) {
        this.context = context;
    }

    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(context);
                }
            }
        }
        return instance;
    }

    /** Posts the JSON request to the token path; the answer, or null when there is none or it is no JSON. */
    public JSONObject fetchToken(String request) {
        RequestBuilder builder = new RequestBuilder(5);
        builder.url = EndpointManager.getInstance(context).getPrimaryUrl() + "/token";
        builder.body = new JsonRequestBody(request);
        RequestConfig config = new RequestConfig();
        config.timeoutMillis = 30000;
        String response = new HttpRequestExecutor(config).execute(new HttpRequest(builder)).response;
        try {
            JSONObject answer = new JSONObject(response);
            synchronized (this) {
                last = answer;
            }
            return answer;
        } catch (Exception e) {
            return null;
        }
    }

    /** The field of the last answer, or "" when it has none. */
    public synchronized String get(String key) {
        return last.optString(key);
    }
}
