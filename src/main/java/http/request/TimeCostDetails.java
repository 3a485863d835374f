/*
 * Per-request timing record: execute and its stage methods write millisecond timestamps from
 * System.currentTimeMillis and durations into the public fields, and toJson and toString export
 * them. Both exports add a constant idleTime of 0 that no field backs.
 */
package http.request;

import org.json.JSONObject;

/**
 * 请求各阶段耗时记录
 */
public final class TimeCostDetails {
    public long startTime;
    /**
     * Holds the HTTP status, or the -1 and -2 codes from handleError when the request fails before
     * a status is read.
     */
    public int httpCode;
    public String failedMessage;
    public long dnsCostTime;
    public long requestHeaderCostTime;
    public long requestBodyCostTime;
    public long connectCostTime;
    public long responseCostTime;
    public long endTime;
    /**
     * Set from the body's own length for POST requests only; otherwise it keeps its previous
     * value.
     */
    public int contentLength;
    public long totalCostTime;

    public TimeCostDetails() {
    }

    /**
     * JSONObject.put can throw JSONException; it is caught, so a partly filled object is returned
     * instead of an error.
     */
    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("startTime", startTime);
            json.put("idleTime", 0L);
            json.put("httpCode", httpCode);
            json.put("failedMessage", failedMessage);
            json.put("dnsCostTime", dnsCostTime);
            json.put("requestHeaderCostTime", requestHeaderCostTime);
            json.put("requestBodyCostTime", requestBodyCostTime);
            json.put("connectCostTime", connectCostTime);
            json.put("responseCostTime", responseCostTime);
            json.put("endTime", endTime);
            json.put("contentLength", contentLength);
            json.put("totalCostTime", totalCostTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public final String toString() {
        // Several numeric values are wrapped in single quotes, so this text is for logs, not
        // parsing.
        return "TimeCostDetails{" +
                "startTime=" + startTime +
                ", idleTime=" + 0 +
                ", httpCode=" + httpCode +
                ", failedMessage='" + failedMessage + '\'' +
                ", dnsCostTime='" + dnsCostTime + '\'' +
                ", requestHeaderCostTime='" + requestHeaderCostTime + '\'' +
                ", requestBodyCostTime='" + requestBodyCostTime + '\'' +
                ", connectCostTime='" + connectCostTime + '\'' +
                ", responseCostTime='" + responseCostTime + '\'' +
                ", endTime=" + endTime +
                ", contentLength=" + contentLength +
                ", totalCostTime='" + totalCostTime + '\'' +
                '}';
    }

}
