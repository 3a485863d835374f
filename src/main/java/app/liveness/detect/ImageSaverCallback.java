package app.liveness.detect;

import android.util.Pair;

import http.request.HttpResult;

/**
 * Callbacks of an ImageSaver: the back image collection after detection, the images saved when a
 * step completes, and the face data upload (started, post data built, request sent, its result).
 */
public interface ImageSaverCallback {
    void onBackImageCollectStarted();

    void onStepImagesSaved(FrameRecord frameRecord);

    void onUploadStarted();

    void onBackImageCollected(int costMillis);

    void onUploadResult(Pair<HttpResult, Integer> pair, int costMillis);

    void onUploadRequestStarted();

    void onPostDataBuilt();
}
