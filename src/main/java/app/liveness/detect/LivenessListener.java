/*
 * Callback interface for changes to face guidance and prompt codes, and for the start of a face
 * data upload.
 */
package app.liveness.detect;

import detection.ErrorCode;

public interface LivenessListener {

    void onFaceGuideChanged(String faceGuide, DetectionStep step);

    void onPromptCodeChanged(ErrorCode previous, ErrorCode current);

    void onFaceDataUploadStarted();
}
