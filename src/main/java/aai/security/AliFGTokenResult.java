/*
 * Immutable holder for one FaceSec token answer: the token, the client's result code and the
 * milliseconds from request to result, as filled in by AAIDVID's background thread after a
 * successful initialisation.
 */
package aai.security;

public class AliFGTokenResult {
    public final String token;
    public final int code;
    public final int costTime;

    @Override
    public String toString() {
        return "AliFGTokenResult{" +
                "token='" + token + '\'' +
                ", code=" + code +
                ", costTime=" + costTime +
                '}';
    }

    public AliFGTokenResult(String token, int code, int costTime) {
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
