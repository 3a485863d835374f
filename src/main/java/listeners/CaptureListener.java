package listeners;

import capture.RequestBuilder;

/** Listens to captures made by a request builder. */
public class CaptureListener {
    public RequestBuilder builder;
}
