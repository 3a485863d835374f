package http.request;

import request.RequestBuilder;

import java.util.HashMap;
import java.util.UUID;

import body.RequestBody;

public final class HttpRequest {
    public final String url;
    public final String method;
    public final HashMap<String, Object> headers;
    public final RequestBody body;
    public final String certificate;
    public final String savePath;

    /**
     * This copies references from the builder, so the headers map is shared with it rather than
     * copied.
     */
    public HttpRequest(RequestBuilder builder) {
        this.url = (String) builder.url;
        this.headers = (HashMap<String, Object>) builder.headers;
        this.body = (RequestBody) builder.body;
        this.method = (String) builder.method;
        this.certificate = (String) builder.certificate;
        this.savePath = (String) builder.savePath;
        UUID.randomUUID().toString();
    }
}
