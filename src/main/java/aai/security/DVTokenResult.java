package aai.security;

/**
 * This is an immutable result of one DV token fetch. costTime counts ms from the request to token
 * delivery.
 */
public class DVTokenResult {
    public final String token;
    public final int code;
    public final int costTime;

    public DVTokenResult(String token, int code, int costTime) {
        this.token = token;
        this.code = code;
        this.costTime = costTime;
    }

    public int getCode() {
        return code;
    }

    public int getCostTime() {
        return costTime;
    }

    public String getToken() {
        return token;
    }
}
