/*
 * Runs one HTTP or HTTPS request over HttpURLConnection and fills a reused HttpResult and
 * TimeCostDetails. execute stores the request and calls, in order, configureConnection to open the
 * connection and choose the TLS socket factory, applyHeaders, writeRequestBody, connect and
 * readResponseString, timing each stage into costDetails. Failures go to handleError, which maps
 * them to httpCode values, and the finally block disconnects the connection. Request, connection,
 * result and costDetails are fields, so an executor runs one request at a time and each call
 * overwrites the previous result. downloadToFile is a second reader that streams a 200 body to
 * request.savePath.
 */
package http.request;

import chain.InterceptorChain;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import options.ExecutorOptions;
import config.RequestConfig;
import multipart.MultipartUtils;
import interceptor.Interceptor;
import body.JsonRequestBody;
import body.MultipartRequestBody;
import body.RequestBody;
import ssl.PinnedTrustManager;
import ssl.SniSocketFactory;
import ssl.SslSocketFactoryCache;

public final class HttpRequestExecutor {

    /**
     * Static, so every executor shares it: it serialises parent-directory creation in
     * downloadToFile across instances.
     */
    public static final Object lock = new Object();
    /** When set, put before each URL that does not start with http, e.g. "http://127.0.0.1:8080/". */
    public static String baseUrl;
    public final int timeoutMillis;
    //拦截器
    public final InterceptorChain interceptors = new InterceptorChain(3);
    public final TimeCostDetails costDetails = new TimeCostDetails();
    /**
     * One object for the executor's lifetime, so every execute returns this same instance with
     * overwritten fields.
     */
    public final HttpResult result;

    public HttpURLConnection connection;
    public HttpRequest request;

    // when not -1, replaces the measured connectCostTime
    public int connectCostOverride = -1;

    public HttpRequestExecutor(RequestConfig config) {
        new ExecutorOptions(1);
        result = new HttpResult();
        result.success = false;
        result.response = null;
        result.costDetails = costDetails;
        // A JVM-wide system property, set again each time an executor is constructed, which
        // affects every HttpURLConnection in the process.
        System.setProperty("http.maxConnections", "30");
        timeoutMillis = config.timeoutMillis;
        ArrayList<Interceptor> list = config.interceptors;
        // Copies the configured interceptors in their list order; a null list would throw
        // NullPointerException here.
        if (!list.isEmpty()) {
            for (Interceptor interceptor : list) {
                interceptors.interceptorList.add(interceptor);
            }
        }
    }

    /**
     * Opens but does not connect: openConnection only creates the connection object, so
     * dnsCostTime spans URL parsing, socket-factory setup and the timeout calls, not a network
     * lookup.
     */
    public final void configureConnection(TimeCostDetails costDetails) throws IOException {
        String url = request.url;
        if (!url.startsWith("http") && baseUrl != null) {
            url = baseUrl + url;
        }
        long t1 = System.currentTimeMillis();
        URL obj = new URL(url);
        // Tested on the possibly prefixed string, so a baseUrl starting with https makes relative
        // requests HTTPS too.
        if (url.startsWith("https")) {
            connection = (HttpsURLConnection) obj.openConnection();
            String cer = request.certificate;
            if (!TextUtils.isEmpty(cer)) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                ClientMode clientMode = new ClientMode(this, 0);
                // Any failure while building the pinned factory is rethrown as IOException, so
                // execute records httpCode -2 with this message.
                try {
                    String host = httpsConnection.getURL().getHost();
                    // Factories are cached per host in a shared map, so the first certificate used
                    // for a host keeps serving later requests to that host; two threads that miss
                    // together may each build one and the last put stays.
                    ConcurrentHashMap<String, SSLSocketFactory> cache = SslSocketFactoryCache.factories;
                    SSLSocketFactory factory = cache.get(host);
                    if (factory == null) {
                        TrustManager[] managers = {new PinnedTrustManager(cer)};
                        SSLContext context = SSLContext.getInstance("TLS");
                        context.init(null, managers, new SecureRandom());
                        factory = new SniSocketFactory(context.getSocketFactory(), clientMode);
                        cache.put(host, factory);
                    }
                    httpsConnection.setSSLSocketFactory(factory);
                } catch (Exception e) {
                    // 证书配置失败时终止请求
                    throw new IOException("SSL setup failed: " + e.getMessage(), e);
                }
            } else if (!(HttpsURLConnection.getDefaultSSLSocketFactory() instanceof SniSocketFactory)) {
                // Installs a process-wide default factory once: the instanceof check stops later
                // executors from wrapping it again, so its ClientMode keeps the first installing
                // executor.
                HttpsURLConnection.setDefaultSSLSocketFactory(new SniSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault(), new ClientMode(this, 1)));
            }
        } else {
            connection = (HttpURLConnection) obj.openConnection();
        }
        // One value serves both the connect and the read timeout; HttpURLConnection treats 0 as no
        // timeout.
        connection.setConnectTimeout(timeoutMillis);
        connection.setReadTimeout(timeoutMillis);
        long t2 = System.currentTimeMillis();
        costDetails.dnsCostTime = t2 - t1;
    }

    /**
     * Only a 200 response is saved; other codes record the server's reason phrase and leave
     * result.success unchanged.
     */
    public final void downloadToFile(TimeCostDetails costDetails, HttpURLConnection connection) throws IOException {
        long t1 = System.currentTimeMillis();
        if ((costDetails.httpCode = connection.getResponseCode()) == HttpURLConnection.HTTP_OK) {
            InputStream in = connection.getInputStream();
            String savePath = request.savePath;
            if (!TextUtils.isEmpty(savePath)) {
                File file = new File(savePath);
                File parentFile = file.getParentFile();
                // The directory is re-checked after a failed mkdirs because another thread or
                // process may have created it meanwhile; a real failure is only noted, and the
                // write below is still attempted.
                if (parentFile != null) {
                    synchronized (lock) {
                        if (!parentFile.exists() && !parentFile.mkdirs()) {
                            if (!parentFile.exists()) {
                                costDetails.failedMessage = "Create " + savePath + " failed";
                            }
                        }
                    }
                }
                // Both streams close on exit, including the connection stream opened above.
                try (InputStream input = in; FileOutputStream out = new FileOutputStream(savePath)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = input.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                    result.success = true;
                } catch (Exception e) {
                    costDetails.failedMessage = "Save file failed: " + e.getMessage();
                    // Removes a partial file so a failed download leaves no truncated output.
                    if (file.exists()) {
                        file.delete();
                    }
                    result.success = false;
                }
            } else {
                // With no save path the body is discarded: the stream is closed unread and
                // result.success is not changed.
                in.close();
            }
            long t2 = System.currentTimeMillis();
            costDetails.responseCostTime = t2 - t1;
            costDetails.endTime = t2;
        } else {
            long t2 = System.currentTimeMillis();
            costDetails.responseCostTime = t2 - t1;
            costDetails.endTime = t2;
            costDetails.failedMessage = connection.getResponseMessage();
        }
    }

    /**
     * Throws IOException from getResponseCode on network errors; a non-200 status returns null and
     * stores the reason phrase in failedMessage.
     */
    public final String readResponseString(TimeCostDetails costDetails, HttpURLConnection connection) throws IOException, ResponseException {
        long t1 = System.currentTimeMillis();
        if ((costDetails.httpCode = connection.getResponseCode()) == HttpURLConnection.HTTP_OK) {
            // InputStreamReader without a charset decodes with the platform default, not the
            // response's declared charset.
            try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null) {
                    // readLine drops line terminators, so a body "a\nb" is returned as "ab".
                    sb.append(line);
                }
                String res = sb.toString();
                long t2 = System.currentTimeMillis();
                costDetails.responseCostTime = t2 - t1;
                costDetails.endTime = t2;
                // The joined body is handed to the chain starting at index 0, and the chain's
                // output becomes the response.
                return !interceptors.interceptorList.isEmpty() ? interceptors.process(0, res) : res;
            }
        } else {
            long t2 = System.currentTimeMillis();
            costDetails.responseCostTime = t2 - t1;
            costDetails.endTime = t2;
            costDetails.failedMessage = connection.getResponseMessage();
            return null;
        }
    }

    public final HttpResult execute(HttpRequest request) {
        // Stored in a field because configureConnection, applyHeaders, writeRequestBody and
        // downloadToFile read the request from there instead of taking it as a parameter.
        this.request = request;
        long start = System.currentTimeMillis();
        costDetails.startTime = start;
        try {
            // 配置连接
            configureConnection(costDetails);
            applyHeaders(costDetails, connection);
            writeRequestBody(costDetails, connection);
            connection.connect();
            // 返回字符串
            result.response = readResponseString(costDetails, connection);
        } catch (ResponseException e) {
            // A ResponseException is recorded with httpCode 200 and its body kept as the response,
            // unlike the -1 and -2 codes below.
            handleError(connection, e.errorCode, e.getMessage(), HttpURLConnection.HTTP_OK, e.responseBody);
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                handleError(connection, "-1", "Network is canceled", -1, null);
            } else {
                // Any other failure, such as a timeout, refused connection or SSL setup error,
                // gives httpCode -2 with the exception message and a null response.
                handleError(connection, "-2", e.getMessage(), -2, null);
            }
        } finally {
            // Runs on success and failure alike, so totalCostTime and endTime always cover the
            // whole call and replace the endTime set by the reader.
            long end = System.currentTimeMillis();
            costDetails.totalCostTime = end - start;
            costDetails.endTime = end;
            if (connectCostOverride != -1) {
                costDetails.connectCostTime = connectCostOverride;
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Disconnecting here and again in the finally block is tolerated, since disconnect may be
     * called repeatedly.
     */
    public final void handleError(HttpURLConnection connection, String errorCode, String errorMessage, int httpCode, String response) {
        costDetails.httpCode = httpCode;
        costDetails.failedMessage = errorMessage;
        if (connection != null) {
            connection.disconnect();
        }
        result.response = response;
    }

    /**
     * Only POST sends a body; for any other method the body is ignored and no timing or
     * contentLength is recorded.
     */
    public final void writeRequestBody(TimeCostDetails costDetails, HttpURLConnection connection) throws IOException {
        RequestBody requestBody = request.body;
        if ("POST".equals(request.method) && requestBody != null) {
            long t1 = System.currentTimeMillis();
            connection.setDoOutput(true);
            // An empty JSON string writes nothing, yet doOutput is already on and the timing and
            // contentLength below are still recorded.
            if (requestBody instanceof JsonRequestBody) {
                JsonRequestBody jsonRequestBody = (JsonRequestBody) requestBody;
                String json = jsonRequestBody.json;
                if (!TextUtils.isEmpty(json)) {
                    // Content-Type is set before getOutputStream because HttpURLConnection rejects
                    // request properties once the connection is open; it also overrides any
                    // Content-Type from the header map.
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                        out.write(json.getBytes(StandardCharsets.UTF_8));
                    }
                }
            } else if (requestBody instanceof MultipartRequestBody) {
                MultipartRequestBody multipartRequestBody = (MultipartRequestBody) requestBody;
                byte[] data = multipartRequestBody.data;
                // Prefers the prepared byte array; when it is null the body is built from the
                // parts on demand with the same boundary.
                if (data != null) {
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + MultipartUtils.BOUNDARY);
                    try (DataOutputStream out = new DataOutputStream(connection.getOutputStream())) {
                        out.write(data);
                    }
                } else {
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + MultipartUtils.BOUNDARY);
                    try (OutputStream outputStream = new DataOutputStream(connection.getOutputStream())) {
                        outputStream.write(MultipartUtils.buildBody(multipartRequestBody));
                    }
                }
            }
            costDetails.requestBodyCostTime = System.currentTimeMillis() - t1;
            // Taken from the body object itself, not from the bytes actually written.
            costDetails.contentLength = requestBody.length();
        }
    }

    /**
     * Runs before writeRequestBody, so the body's Content-Type replaces any value set from this
     * map.
     */
    public final void applyHeaders(TimeCostDetails costDetails, HttpURLConnection connection) throws ProtocolException {
        long t = System.currentTimeMillis();
        // An unknown method name throws ProtocolException here, which execute reports as httpCode
        // -2.
        connection.setRequestMethod(request.method);
        HashMap<String, Object> headers = request.headers;
        if (!headers.isEmpty()) {
            for (Map.Entry<String, Object> entry : headers.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Entries with an empty key or a null value are skipped; other values are sent via
                // toString, e.g. Integer 5 becomes "5".
                if (!TextUtils.isEmpty(key) && value != null) {
                    connection.setRequestProperty(key, value.toString());
                }
            }
        }
        costDetails.requestHeaderCostTime = System.currentTimeMillis() - t;
    }
}
