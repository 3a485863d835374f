/*
 * Fetches device tokens through one AAIDVID client and relays progress to a TokenCallback. Each
 * fetch method reports its start and hands the client a listener that forwards init success or
 * failure and then the final result. It also stores the returned token, its code and the current
 * time through DeviceSdk. release removes both listeners from the client before releasing the base
 * processor.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import aai.security.AAIDVID;
import aai.security.AliFGTokenListener;
import aai.security.AliFGTokenResult;
import aai.security.DVTokenListener;
import aai.security.DVTokenResult;

import android.content.Context;

/**
 * Token-fetching surface. Owns the {@code aai.security.AAIDVID} instance
 * and reports DV / AliFG fetches to the {@link TokenCallback}.
 */
public class TokenSession extends BaseProcessor {

    /**
     * Created once in the constructor and shared by both fetch methods.
     */
    private AAIDVID         dvIdClient;
    private final TokenCallback    listener;

    public static TokenCallback getListener(TokenSession session) { return session.listener; }

    public TokenSession(Context context, TokenCallback listener) {
        super(context);
        this.listener  = listener;
        this.dvIdClient = new AAIDVID();
    }

    @Override
    public void release() {
        dvIdClient.removeDVTokenListener();
        dvIdClient.removeAliFGTokenListener();
        super.release();
    }

    public void fetchAliFGToken() {
        try {
            String tokenKey = DeviceSdk.getAliFGTokenKey();
            // The start callback fires before the client call, so the callback sees a start even
            // if getAliFGToken then throws. That throwable goes to reportError.
            listener.onAliFgStart();
            dvIdClient.getAliFGToken(tokenKey, context, new AliFGTokenListener() {
                @Override
                public void onInitClientSucceed(int code) {
                    // Success passes an empty reason string, while failure passes the client's
                    // reason.
                    TokenSession.getListener(TokenSession.this)
                            .onAliFgInit(true, code, "");
                }

                @Override
                public void onInitClientFailed(String reason, int code) {
                    TokenSession.getListener(TokenSession.this)
                            .onAliFgInit(false, code, reason);
                }

                @Override
                public void onGetFGTokenResult(AliFGTokenResult result) {
                    // The callback receives the result before DeviceSdk stores the token, its code
                    // and the current time in ms.
                    TokenSession.getListener(TokenSession.this).onAliFgResult(result);
                    DeviceSdk.saveAliDPToken(result.getToken(), result.getCode(),
                            System.currentTimeMillis());
                }
            });
        } catch (Throwable t) {
            reportError(t);
        }
    }

    public void fetchDVToken() {
        try {
            String tokenKey = DeviceSdk.getDVTokenKey();
            // Follows the same order as fetchAliFGToken, using the DV key, listener methods and
            // save call.
            listener.onDvStart();
            dvIdClient.getDVToken(tokenKey, context, new DVTokenListener() {
                @Override
                public void onInitClientSucceed(int code) {
                    TokenSession.getListener(TokenSession.this)
                            .onDvInit(true, code, "");
                }

                @Override
                public void onInitClientFailed(String reason, int code) {
                    TokenSession.getListener(TokenSession.this)
                            .onDvInit(false, code, reason);
                }

                @Override
                public void onGetDVTokenResult(DVTokenResult result) {
                    TokenSession.getListener(TokenSession.this).onDvResult(result);
                    DeviceSdk.saveDVToken(result.getToken(), result.getCode(),
                            System.currentTimeMillis());
                }
            });
        } catch (Throwable t) {
            reportError(t);
        }
    }
}
