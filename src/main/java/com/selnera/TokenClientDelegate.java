package com.selnera;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.galbenia.vangogh.face.DVTokenClient;
import com.galbenia.vangogh.storage.local.DVJS2Native;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The DV client's token work: keeps the keys in TokenManager, asks the token server (named by
 * setCustomDomain) through ApiClient and hands the answer to the listener.
 */
public class TokenClientDelegate {
    private static volatile TokenClientDelegate instance;
    private final Context context;

    private TokenClientDelegate(Context context) {
        this.context = context;
    }

    public static TokenClientDelegate getInstance(Context context) {
        if (instance == null) {
            synchronized (TokenClientDelegate.class) {
                if (instance == null) {
                    instance = new TokenClientDelegate(context);
                }
            }
        }
        return instance;
    }

    public boolean initToken(String accessKey, String secret, Map<String, String> userParams, DVTokenClient.InitResultListener listener) {
        return init(accessKey, secret, userParams, listener, "token");
    }

    public boolean initDeviceToken(String accessKey, String secret, Map<String, String> userParams, DVTokenClient.InitResultListener listener) {
        return init(accessKey, secret, userParams, listener, "deviceToken");
    }

    /** False without both keys; otherwise the token is fetched on another thread for the listener. */
    private boolean init(String accessKey, String secret, Map<String, String> userParams, DVTokenClient.InitResultListener listener, String type) {
        if (TextUtils.isEmpty(accessKey) || TextUtils.isEmpty(secret)) {
            return false;
        }
        TokenManager manager = TokenManager.getInstance();
        manager.setAccessKey(accessKey);
        manager.setSecret(secret);
        manager.resultListener = listener;
        Map<String, String> fields = userParams == null ? new HashMap<>() : new HashMap<>(userParams);
        fields.put("accessKey", accessKey);
        fields.put("secret", secret);
        fields.put("type", type);
        manager.notifyResult(context, 0, null, new JSONObject(fields).toString());
        return true;
    }

    /** The token of the last answer, "" before one came. */
    public String getToken() {
        return ApiClient.getInstance(context).get("token");
    }

    public void getTokenAsync(DVTokenClient.GetDVTokenListener listener) {
        ExecutorHolder.getInstance().tokenExecutor.execute(() -> listener.onResult(getToken()));
    }

    /** Opens the page's scripts to the native token calls. */
    public boolean startJsSdk(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new DVJS2Native(context, webView), "DVJS2Native");
        return true;
    }

    public void setCustomDomain(String domain) {
        EndpointManager.getInstance(context).setDomain(domain);
    }
}
