/*
 * Immutable copy of a builder's URL, method, headers, body, pinned certificate and save path,
 * which the executor reads while opening, configuring and writing the connection.
 */
package http.request;

import request.RequestBuilder;

import java.util.HashMap;

import body.RequestBody;

public final class HttpRequest {
    public final String url;
    public final String method;
    public final HashMap<String, Object> headers;
    public final RequestBody body;
    public final String certificate;
    public final String savePath;

    public HttpRequest(RequestBuilder builder) {
        this.url = builder.url;
        // The cast requires the builder's headers to be a HashMap at runtime; any other Map type
        // throws ClassCastException here.
        this.headers = (HashMap<String, Object>) builder.headers;
        this.body = builder.body;
        this.method = builder.method;
        this.certificate = builder.certificate;
        this.savePath = builder.savePath;
    }
}
