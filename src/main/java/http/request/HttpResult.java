/*
 * Mutable outcome of execute: response text, timing details and success flag.
 */
package http.request;

public final class HttpResult {
    public String response;
    public TimeCostDetails costDetails;
    public boolean success;
}
