package interceptor;

import org.json.JSONObject;

import http.request.ResponseException;

/**
 * Checks a server answer: a JSON object whose "code" is not SUCCESS becomes a ResponseException
 * carrying that code, the answer's message and the whole body. Other answers pass unchanged.
 */
public class Interceptor {
    public String intercept(String response) throws ResponseException {
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (Exception e) {
            return response;
        }
        String code = json.optString("code", "SUCCESS");
        if (!"SUCCESS".equals(code)) {
            throw new ResponseException(code, json.optString("message"), response);
        }
        return response;
    }
}
