package request;

import java.util.HashMap;
import java.util.Map;

import body.RequestBody;

/** The parts of one request, read by HttpRequest. Without a method set, the request is a POST. */
public final class RequestBuilder {
    public String url;
    public String method = "POST";
    public final Map<String, Object> headers;
    public RequestBody body;
    /** The pinned certificate for an https URL; empty means the default trust. */
    public String certificate;
    /** Where a download is saved. */
    public String savePath;

    public RequestBuilder(int headerCapacity) {
        headers = new HashMap<>(headerCapacity);
    }
}
