package app.liveness.detect;

import android.util.Pair;

import http.request.HttpResult;

/**
 * Liveness flow callbacks; the suffixed names are distinct methods that implementers must provide
 * as they stand.
 */
public interface LivenessCallback3 {
    void onCancel();

    void onEvent(FrameRecord frameRecord);

    void onFinish();

    void onBackImageCollected(int costMillis);

    void onResult(Pair<HttpResult, Integer> pair, int code);

    void onStart();

    void onEncoded();
}
