/*
 * Sends the SDK's HTTP requests and turns their results into telemetry. sendMultipart, sendText
 * and sendBytes each wrap a payload in a body and pass it to sendRequest. sendRequest resolves the
 * URL from the event name, adds config headers and a certificate tag, runs the request with a 30 s
 * timeout, and returns the result with its elapsed ms. postRequest instead drives the executor
 * step by step to download into a file. Both paths may report a result through trackEvent, and
 * buildCallback turns a result into an immediate report.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import ai.advance.event.DeviceInfoHelper;
import ai.advance.sdk.SdkCore;

import android.text.TextUtils;
import android.util.Pair;

import body.BodyPart;
import body.BytesBody;
import body.BytesBodyBuilder;
import body.RequestBody;
import body.TextBody;
import body.TextBodyBuilder;

import request.RequestBuilder;

import http.request.HttpRequest;
import http.request.HttpRequestExecutor;
import http.request.HttpResult;
import http.request.TimeCostDetails;

import interceptor.Interceptor;

import config.RequestConfig;

import report.ReportBuilder;

import report.ReportConfig;
import report.ReportData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkRequest {

    /**
     * Streams the file in 1024-byte chunks into a MessageDigest whose algorithm name comes from
     * DeviceSdk and returns it as lowercase hex. Any failure, such as a missing file, yields null,
     * and the stream is closed in every case.
     */
    public static String md5Of(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest messageDigest = MessageDigest.getInstance(DeviceSdk.OOOOoooOOOOOO00("1QUT1QUT"));
            byte[] buffer = new byte[1024];

            while(true) {
                int numRead;
                if ((numRead = in.read(buffer)) == -1) {
                    byte[] digest = messageDigest.digest();
                    StringBuilder sb = new StringBuilder();

                    for (byte b : digest) {
                        // Masking with 255 turns negative bytes positive, e.g. -1 becomes "ff"
                        // rather than "ffffffff".
                        String hex = Integer.toHexString(b & 255);
                        // Values under 16 give one digit and get a leading zero, e.g. 10 becomes
                        // "0a", so each byte is two characters.
                        if (hex.length() == 1) {
                            sb.append('0');
                        }

                        sb.append(hex);
                    }

                    return sb.toString();
                }

                messageDigest.update(buffer, 0, numRead);
            }
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }

        }
    }

    public static ReportData createCallback(HttpResult result, String taskType) {
        return buildCallback(result, taskType);
    }

    /**
     * Downloads url into savePath by calling the executor steps in order: configure, headers,
     * body, connect, download. Returns the executor's result paired with the ms from method entry
     * to just before tracking.
     */
    public static Pair<HttpResult, Integer> postRequest(String url, String savePath, ReportConfig reportConfig) {
        long start = System.currentTimeMillis();
        RequestConfig config = new RequestConfig();
        config.timeoutMillis = 30000;
        config.interceptors.add(new Interceptor());
        HttpRequestExecutor executor = new HttpRequestExecutor(config);
        RequestBuilder requestBuilder = new RequestBuilder(5);
        requestBuilder.url = url;
        requestBuilder.method = DeviceSdk.OOOOoooOOOOOO00("UV0RUV0R");
        requestBuilder.savePath = savePath;
        HttpRequest request = new HttpRequest(requestBuilder);
        // Read from the executor before the transfer, so the pair returns this same object once
        // the steps have run.
        HttpResult result = executor.result;
        executor.request = request;
        long connectStart = System.currentTimeMillis();
        TimeCostDetails details = executor.costDetails;
        // startTime marks the transfer start; start above also covers building the request.
        details.startTime = connectStart;

        try {
            executor.configureConnection(details);
            executor.applyHeaders(details, executor.connection);
            executor.writeRequestBody(details, executor.connection);
            executor.connection.connect();
            executor.downloadToFile(details, executor.connection);
        } catch (Exception e) {
            // errors are ignored; the call is still timed and tracked
        } finally {
            long end = System.currentTimeMillis();
            // Written in finally, so a failed transfer still gets total and end times.
            details.totalCostTime = end - connectStart;
            details.endTime = end;
            // An override other than -1 replaces the measured connect time.
            if (executor.connectCostOverride != -1) {
                details.connectCostTime = executor.connectCostOverride;
            }

        }

        int cost = (int)(System.currentTimeMillis() - start);
        // Every postRequest result is tracked, whether or not the transfer threw.
        trackEvent(result, url, reportConfig);
        return Pair.create(result, cost);
    }

    /**
     * Returns null for a null or empty native tag. Otherwise, when the tag starts with a fixed
     * string from DeviceSdk, every occurrence of that string is removed.
     */
    public static String getNativeTag() {
        String nativeTag = DeviceSdk.oOo0oOo0o();
        if (TextUtils.isEmpty(nativeTag)) {
            return null;
        } else {
            return nativeTag.startsWith(DeviceSdk.OOOOoooOOOOOO00("=8yL2UjMhh2cx8yL2UjMhh2c")) ? nativeTag.replace(DeviceSdk.OOOOoooOOOOOO00("=8yL2UjMhh2cx8yL2UjMhh2c"), "") : nativeTag;
        }
    }

    /**
     * Builds a report from the result's cost details as JSON, the task type, a device summary and
     * the response's transactionId when one can be read.
     */
    private static ReportData buildCallback(HttpResult result, String taskType) {
        ReportBuilder builder = new ReportBuilder(DeviceSdk.OOOOoooOOOOOO00("==QZj5WYtJ3bmJXZw91ay92d0VmbxxQZj5WYtJ3cmJXZw91cy92d0Vmc"));
        builder.putAll(result.costDetails.toJson());
        String typeKey = DeviceSdk.OOOOoooOOOOOO00("==gYpx0ay92d0VmbxxgYpx0cy92d0Vmc");
        builder.put(DeviceSdk.OOOOoooOOOOOO00("==QY2FmaxxQY2Fmc"), typeKey);
        builder.put(taskType, DeviceSdk.OOOOoooOOOOOO00("sJXdsJXd"));
        String deviceKey = DeviceSdk.OOOOoooOOOOOO00("=UGc5R1ay92d0VmbxUGc5R1cy92d0Vmc");
        builder.put(DeviceInfoHelper.getDeviceSummary(SdkCore.getApplicationContext()), deviceKey);
        String transactionKey = DeviceSdk.OOOOoooOOOOOO00("==AZJ52bpR3YhNnbhJHdxxAZJ52cpR3YhNnchJHd");
        String transactionId = null;
        // A null or empty response skips parsing, and the transaction id stays null.
        if (!TextUtils.isEmpty(result.response)) {
            try {
                transactionId = new JSONObject(result.response).getString("transactionId");
            } catch (Exception e) {
                // a response without a transaction id is reported without one
            }
        }
        builder.put(transactionId, transactionKey);
        builder.immediate = true;
        return builder.build();
    }

    /**
     * The single part's content type comes from DeviceSdk; name and fileName label the part, and
     * data is its content.
     */
    public static Pair<HttpResult, Integer> sendMultipart(TrackingEvent event, String name, String fileName, byte[] data, ReportConfig reportConfig) {
        BytesBodyBuilder bodyBuilder = new BytesBodyBuilder();
        String partType = DeviceSdk.OOOOoooOOOOOO00("tFWZyR3ctQXZ0N2bv42bpRXYjlGbwBXYtFWZyR3ctQXZ0N2cv42cpRXYjlGcwBXY");
        bodyBuilder.parts.add(new BodyPart(name, fileName, partType, data));
        return sendRequest(event, new BytesBody(bodyBuilder), reportConfig);
    }

    public static Pair<HttpResult, Integer> sendText(TrackingEvent event, String text, ReportConfig reportConfig) {
        TextBodyBuilder bodyBuilder = new TextBodyBuilder();
        bodyBuilder.text = text;
        return sendRequest(event, new TextBody(bodyBuilder), reportConfig);
    }

    public static Pair<HttpResult, Integer> sendBytes(TrackingEvent event, byte[] data, ReportConfig reportConfig) {
        BytesBodyBuilder bodyBuilder = new BytesBodyBuilder();
        bodyBuilder.data = data;
        return sendRequest(event, new BytesBody(bodyBuilder), reportConfig);
    }

    private static void logReport(String requestData, HttpRequest request, HttpResult result, String url, int costMs) {
    }

    /**
     * Common path for the three send methods; the URL is whatever DeviceSdk returns for the
     * event's enum name.
     */
    private static Pair<HttpResult, Integer> sendRequest(TrackingEvent event, RequestBody body, ReportConfig reportConfig) {
        long start = System.currentTimeMillis();
        String eventName = DeviceSdk.O0OO0oOo0o0o000(event.name());
        RequestBuilder requestBuilder = new RequestBuilder(5);
        requestBuilder.url = eventName;
        // Config headers are copied only when present and non-empty; the cast requires the
        // builder's header map to be a HashMap.
        Map<String, Object> params = ConfigReader.getConfigMap();
        if (params != null && !params.isEmpty()) {
            ((HashMap) requestBuilder.headers).putAll(params);
        }
        requestBuilder.body = body;
        // May be null when no native tag is set.
        requestBuilder.certificate = getNativeTag();
        HttpRequest request = new HttpRequest(requestBuilder);
        RequestConfig config = new RequestConfig();
        config.interceptors.add(new Interceptor());
        config.timeoutMillis = 30000;
        HttpResult result = new HttpRequestExecutor(config).execute(request);
        // Cost covers building and running the request, measured before any logging.
        int cost = (int)(System.currentTimeMillis() - start);
        logIfNeeded(event, result, reportConfig);
        logReport("", request, result, eventName, cost);
        return Pair.create(result, cost);
    }

    private static void logIfNeeded(TrackingEvent event, HttpResult result, ReportConfig reportConfig) {
        // LOG, CRASH and SHENCE requests are sent without a tracking report; every other event
        // reports its result.
        if (event != TrackingEvent.LOG && event != TrackingEvent.CRASH && event != TrackingEvent.SHENCE) {
            trackEvent(result, DeviceSdk.O0OO0oOo0o0o000(event.name()), reportConfig);
        }

    }

    /**
     * Each tracked result becomes a MultiTask of kind 5 with its result and uri, passed to the
     * shared TelemetryReporter instance with the caller's report config.
     */
    private static void trackEvent(HttpResult result, String uri, ReportConfig reportConfig) {
        TelemetryReporter.getInstance().track(new MultiTask(5, result, uri), reportConfig);
    }
}
