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
     * Created once per session; release() detaches both token listeners before the base release.
     */
    private AAIDVID         dvIdClient;
    private final TokenCallback    listener;

    public static TokenCallback getListener(TokenSession session) { return session.listener; }

    public TokenSession(Context ctx, TokenCallback cb) {
        super(ctx);
        this.listener  = cb;
        this.dvIdClient = new AAIDVID();
    }

    /**
     * Listeners are removed first so that no callback reaches the listener after the base class
     * has released its resources.
     */
    @Override
    public void release() {
        dvIdClient.removeDVTokenListener();
        dvIdClient.removeAliFGTokenListener();
        super.release();
    }

    public void fetchAliFGToken() {
        try {
            String region = DeviceSdk.getAliFGTokenKey();
            listener.onAliFgStart();
            // Callbacks go through getListener on the outer session; the listener field is final,
            // so it is the same callback passed at construction.
            dvIdClient.getAliFGToken(region, context, new AliFGTokenListener() {
                @Override
                public void onInitClientSucceed(int code) {
                    TokenSession.getListener(TokenSession.this)
                            .onAliFgInit(true, code, "");
                }

                @Override
                public void onInitClientFailed(String reason, int code) {
                    TokenSession.getListener(TokenSession.this)
                            .onAliFgInit(false, code, reason);
                }

                @Override
                public void onGetFGTokenResult(AliFGTokenResult r) {
                    TokenSession.getListener(TokenSession.this).onAliFgResult(r);
                    DeviceSdk.saveAliDPToken(r.getToken(), r.getCode(),
                            System.currentTimeMillis());
                }
            });
        } catch (Throwable t) {
            // Catches Throwable, including errors from key lookup or listener.onAliFgStart, so a
            // failed fetch never escapes to the caller.
            reportError(t);
        }
    }

    public void fetchDVToken() {
        try {
            String region = DeviceSdk.getDVTokenKey();
            listener.onDvStart();
            dvIdClient.getDVToken(region, context, new DVTokenListener() {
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
                public void onGetDVTokenResult(DVTokenResult r) {
                    TokenSession.getListener(TokenSession.this).onDvResult(r);
                    DeviceSdk.saveDVToken(r.getToken(), r.getCode(),
                            System.currentTimeMillis());
                }
            });
        } catch (Throwable t) {
            reportError(t);
        }
    }
}
