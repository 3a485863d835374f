/*
 * Lets a page in a WebView start token setup through two JavaScript-callable methods. Each reply
 * is sent back by evaluating window.dvEdgeRapahel_GetNativeToken(token, deviceToken, error,
 * callback). Before any setup, both methods require native credentials and require the page's
 * apiBaseUrl to equal the native primary URL; if a check fails, an error reply is posted at once.
 * On success, the listener's reply is posted to the WebView and evaluated only if the page
 * currently shown has the same scheme, host and port as that URL. initLongToken uses
 * initDeviceToken and initToken uses initToken; otherwise the two methods are the same.
 */
package com.galbenia.vangogh.storage.local;

import app.dispatch.Formatter;

import android.content.Context;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galbenia.vangogh.bridge.crypto;
import com.galbenia.vangogh.face.DVTokenClient;
import com.selnera.ApiClient;
import com.selnera.EndpointManager;
import com.selnera.IpValidator;
import com.selnera.Logger;
import com.selnera.StringUtils;
import com.selnera.TokenManager;

import java.util.Map;

import org.json.JSONObject;

public class DVJS2Native {

    private Context mContext = null;
    private WebView mWebView = null;

    public DVJS2Native(Context context, WebView webView) {
        mContext = context;
        mWebView = webView;
    }

    private static boolean isNativeOrigin(String pageUrl, String nativeApiBaseUrl) {
        if (StringUtils.isEmpty(pageUrl)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri nativeApi = Uri.parse(nativeApiBaseUrl);
        return StringUtils.isEqual(page.getScheme(), nativeApi.getScheme()) && StringUtils.isEqual(page.getHost(), nativeApi.getHost())
                && page.getPort() == nativeApi.getPort();
    }

    @JavascriptInterface
    public void initLongToken(String callback, String apiBaseUrl, String strUserParams) {
        try {
            String accessKey = TokenManager.getInstance().getAccessKey();
            String secret = TokenManager.getInstance().getSecret();
            boolean allowInit = true;
            String error = "";
            // The checks are not short-circuited, so a later failing check overwrites the error
            // from an earlier one. Only the last failing message reaches the page.
            if (StringUtils.isEmpty(accessKey) || StringUtils.isEmpty(secret)) {
                allowInit = false;
                error = "Native code has no access or secret";
            }

            if (StringUtils.isEmpty(apiBaseUrl)) {
                allowInit = false;
                error = "JS Env is empty";
            }

            String nativeApiBaseUrl = EndpointManager.getInstance(mContext).getPrimaryUrl();
            if (StringUtils.isEmpty(nativeApiBaseUrl)) {
                allowInit = false;
                error = "Native env is empty";
            }

            // This check also runs after earlier failures, so whenever the two URLs differ its
            // message replaces theirs.
            if (!StringUtils.isEqual(nativeApiBaseUrl, apiBaseUrl)) {
                allowInit = false;
                error = "JS env is not equal to Native env";
            }

            if (!allowInit) {
                // The error goes in single quotes, but callback is spliced in unquoted, so the
                // page's text is evaluated as the fourth JavaScript argument.
                final String strJSCommand = "window.dvEdgeRapahel_GetNativeToken('', '', '" + error + "', " + callback + ");";
                Logger.logInfo("strJSCommand ErrorCase: " + strJSCommand);
                // JavascriptInterface methods are called off the WebView's thread, so
                // evaluateJavascript is posted to the WebView.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.evaluateJavascript(strJSCommand, null);
                    }
                });
                // Returns before DVTokenClient is touched, so a rejected call starts no setup.
                return;
            }

            Map<String, String> userParams = null;
            try {
                // If the JSON fails to parse, userParams stays null and setup still goes ahead. An
                // empty string passes null to parseUserParams.
                JSONObject jsonUserParams = StringUtils.isNotEmpty(strUserParams) ? new JSONObject(strUserParams) : null;
                userParams = IpValidator.parseUserParams(jsonUserParams);
            } catch (Throwable e) {
                Logger.logInfo("initLongToken userParam JSON exception: " + e);
            }
            
            // If no DVTokenClient exists yet and mContext is not an Application, this throws. The
            // outer catch then only logs, and the page gets no reply.
            DVTokenClient.getInstance(mContext).initDeviceToken(accessKey, secret, userParams,
                    new DVTokenClient.InitResultListener() {
                @Override
                public void onResult(String token, int errorCode) {
                    // Reads a second value from ApiClient under a key produced by crypto.convert.
                    // A missing or empty value is sent as an empty string.
                    String deviceToken = ApiClient.getInstance(mContext).get(crypto.convert("H6i37Q=="));
                    if (StringUtils.isEmpty(deviceToken)) {
                        deviceToken = "";
                    }

                    if (StringUtils.isEmpty(token)) {
                        token = "";
                    }

                    // A zero code means success and gives an empty error. Any other code is
                    // formatted by Formatter with the prefix.
                    String error = errorCode == 0 ? "" : Formatter.format(errorCode, "Native Error Code: ");
                    final String strJSCommand = "window.dvEdgeRapahel_GetNativeToken('" + token + "', '" + deviceToken + "', '" + error + "', " + callback + ");";
                    // Unlike the error-case log, this log omits the command, so the tokens are not
                    // written to the log.
                    Logger.logInfo("strJSCommand initLongToken Case: " + error + ", " + callback);
                    // The origin test runs when the posted task executes, against the page loaded
                    // at that moment, which can differ from the page that made the call.
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The tokens go only to a page loaded from the native env's origin.
                            if (isNativeOrigin(mWebView.getUrl(), nativeApiBaseUrl)) {
                                mWebView.evaluateJavascript(strJSCommand, null);
                            }
                        }
                    });
                }
            });
        } catch (Throwable t) {
            // Any failure along the way ends here with only a log entry and no reply to the page.
            Logger.logInfo("JS2Native initLongToken Exception: " + t);
        }
    }

    @JavascriptInterface
    public void initToken(String callback, String apiBaseUrl, String strUserParams) {
        try {
            String accessKey = TokenManager.getInstance().getAccessKey();
            String secret = TokenManager.getInstance().getSecret();
            boolean allowInit = true;
            String error = "";
            if (StringUtils.isEmpty(accessKey) || StringUtils.isEmpty(secret)) {
                allowInit = false;
                error = "Native code has no access or secret";
            }

            if (StringUtils.isEmpty(apiBaseUrl)) {
                allowInit = false;
                error = "JS Env is empty";
            }

            String nativeApiBaseUrl = EndpointManager.getInstance(mContext).getPrimaryUrl();
            if (StringUtils.isEmpty(nativeApiBaseUrl)) {
                allowInit = false;
                error = "Native env is empty";
            }

            if (!StringUtils.isEqual(nativeApiBaseUrl, apiBaseUrl)) {
                allowInit = false;
                error = "JS env is not equal to Native env";
            }

            // A rejected call posts the last error at once and starts no setup.
            if (!allowInit) {
                final String strJSCommand = "window.dvEdgeRapahel_GetNativeToken('', '', '" + error + "', " + callback + ");";
                Logger.logInfo("strJSCommand ErrorCase: " + strJSCommand);
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.evaluateJavascript(strJSCommand, null);
                    }
                });
                return;
            }

            Map<String, String> userParams = null;
            try {
                JSONObject jsonUserParams = StringUtils.isNotEmpty(strUserParams) ? new JSONObject(strUserParams) : null;
                userParams = IpValidator.parseUserParams(jsonUserParams);
            } catch (Throwable e) {
                Logger.logInfo("initToken userParam JSON exception: " + e);
            }

            // Calls initToken where initLongToken calls initDeviceToken. The listener builds the
            // same reply and applies the same origin test.
            DVTokenClient.getInstance(mContext).initToken(accessKey, secret, userParams,
                    new DVTokenClient.InitResultListener() {
                @Override
                public void onResult(String token, int errorCode) {
                    String deviceToken = ApiClient.getInstance(mContext).get(crypto.convert("H6i37Q=="));
                    if (StringUtils.isEmpty(deviceToken)) {
                        deviceToken = "";
                    }

                    if (StringUtils.isEmpty(token)) {
                        token = "";
                    }

                    String error = errorCode == 0 ? "" : Formatter.format(errorCode, "Native Error Code: ");
                    final String strJSCommand = "window.dvEdgeRapahel_GetNativeToken('" + token + "', '" + deviceToken + "', '" + error + "', " + callback + ");";
                    Logger.logInfo("strJSCommand initToken Case: " + error + ", " + callback);
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The tokens go only to a page loaded from the native env's origin.
                            if (isNativeOrigin(mWebView.getUrl(), nativeApiBaseUrl)) {
                                mWebView.evaluateJavascript(strJSCommand, null);
                            }
                        }
                    });
                }
            });
        } catch (Throwable t) {
            // The page receives no reply when this path is taken.
            Logger.logInfo("JS2Native initToken Exception: " + t);
        }
    }
}
