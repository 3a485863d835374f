package app.liveness.detect;

import aai.security.AliFGTokenResult;
import aai.security.DVTokenResult;

/**
 * Callbacks for one token run; onStart and onFinish bracket the DV and AliFG result or failure
 * calls.
 */
public interface TokenCallback {
    void onStart();
    void onDVToken(DVTokenResult result);
    void onDVFailure(boolean isConfigureCorrect, int code, String msg);
    void onAliFGToken(AliFGTokenResult result);
    void onAliFGFailure(boolean isConfigureCorrect, int code, String msg);
    void onFinish();
}
