/*
 * Checked error carrying a code and the server's body; execute keeps that body as the response
 * with httpCode 200.
 */
package http.request;

public final class ResponseException extends Exception {
    public final String errorCode;
    public final String responseBody;

    public ResponseException(String errorCode, String message, String responseBody) {
        super(message);
        this.errorCode = errorCode;
        this.responseBody = responseBody;
    }
}
