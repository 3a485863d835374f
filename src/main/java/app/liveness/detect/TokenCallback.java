package app.liveness.detect;

import aai.security.AliFGTokenResult;
import aai.security.DVTokenResult;

/**
 * Callbacks for one token run: each of the DV and AliFG fetches reports its start, its client init
 * and its token result.
 */
public interface TokenCallback {
    void onDvStart();
    void onDvResult(DVTokenResult result);
    void onDvInit(boolean isConfigureCorrect, int code, String msg);
    void onAliFgResult(AliFGTokenResult result);
    void onAliFgInit(boolean isConfigureCorrect, int code, String msg);
    void onAliFgStart();
}
