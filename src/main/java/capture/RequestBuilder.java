package capture;

import imaging.CaptureRequest;

/** Builds capture requests; holds the one in progress. */
public class RequestBuilder {
    public CaptureRequest currentRequest;
}
