/*
 * A process-wide singleton that hands token setup, token reads, a custom domain and the WebView JS
 * SDK start to TokenClientDelegate, always using the stored Application context. Callers get it
 * through getInstance before anything else. Results of the asynchronous calls come back through
 * the nested listener interfaces.
 */
package com.galbenia.vangogh.face;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.webkit.WebView;

import com.galbenia.vangogh.util.DVClient;
import com.selnera.TokenClientDelegate;

import java.util.Map;

public class DVTokenClient extends DVClient {

    private Context mContext = null;
    /**
     * volatile is needed so the unlocked first check in getInstance never sees a reference to an
     * object that is only partly constructed.
     */
    private static volatile DVTokenClient instance = null;

    private DVTokenClient(Context context) {
        // A null context also fails instanceof, so it throws here just like an Activity context
        // does.
        if (context instanceof Application) {
            mContext = context;
        } else {
            throw new IllegalArgumentException("DVTokenClient initialization error: mContext is null or not ApplicationContext.");
        }
    }

    /**
     * Double-checked locking: only the first call uses its context argument. Later calls return
     * the existing instance and ignore whatever context they pass.
     */
    public static DVTokenClient getInstance(Context context) {
        if (instance == null) {
            synchronized(DVTokenClient.class) {
                if (instance == null) {
                    instance = new DVTokenClient(context);
                }
            }
        }
        return instance;
    }

    public boolean initToken(String accessKey, String secret, final Map<String, String> userParams, final InitResultListener listener) {
        // Each call fetches the delegate again with getInstance(mContext) and returns its boolean
        // unchanged. The outcome of the setup itself arrives through listener.
        return TokenClientDelegate.getInstance(mContext).initToken(accessKey, secret, userParams, listener);
    }

    public boolean initDeviceToken(String accessKey, String secret, final Map<String, String> userParams, final InitResultListener listener) {
        return TokenClientDelegate.getInstance(mContext).initDeviceToken(accessKey, secret, userParams, listener);
    }

    public String getDVToken() {
        return TokenClientDelegate.getInstance(mContext).getToken();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public boolean startJSSDK(WebView webView) {
        return TokenClientDelegate.getInstance(mContext).startJsSdk(webView);
    }
    
    /**
     * The token comes back through listener.onResult, not as a return value.
     */
    public void getDVTokenAsync(GetDVTokenListener listener) {
        TokenClientDelegate.getInstance(mContext).getTokenAsync(listener);
    }
    
    public void setDVCustomDomain(String customDomain) {
        TokenClientDelegate.getInstance(mContext).setCustomDomain(customDomain);
    }

    public interface RaphaelListener {
        void onResult(String promise, int errorCode);
    }
    
    public interface InitResultWithExceptionListener {
        void onResult(String promise, int errorCode, Throwable t);
    }
    
    public interface InitResultListener {
        void onResult(String promise, int errorCode);
    }
    
    public interface GetDVTokenListener {
        void onResult(String token);
    }
}
