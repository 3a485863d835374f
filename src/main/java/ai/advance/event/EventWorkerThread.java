/*
 * Runs one of two background jobs on its own named thread, chosen by the constructor: collecting
 * camera info for a BaseInfoCollector, or the frame loop of a LivenessVideoRecorder. The
 * constructor stores the mode and the owner, and run() casts the owner back to match the mode.
 */
package ai.advance.event;

import imaging.JsonUtils;
import recorder.LivenessVideoRecorder;

public final class EventWorkerThread extends Thread {

    /**
     * 0 is set for camera info and 1 for the recorder, and run() treats any nonzero value as the
     * recorder.
     */
    public final int mode;
    public final Object owner;

    public EventWorkerThread(BaseInfoCollector baseInfoCollector) {
        super("CameraInfoInit");
        mode = 0;
        owner = baseInfoCollector;
    }

    public EventWorkerThread(LivenessVideoRecorder livenessVideoRecorder) {
        super("liveness_video_recorder_thread");
        mode = 1;
        owner = livenessVideoRecorder;
    }

    @Override
    public final void run() {
        // mode 0 collects camera info, any other mode drives the video recorder loop
        switch (mode) {
            case 0:
                // If any step throws, all three keys get -1, including keys already added before
                // the failure.
                try {
                    BaseInfoCollector baseInfoCollector = (BaseInfoCollector) owner;
                    // ensureCameraInfo is called before each read of a JsonUtils camera field.
                    JsonUtils.ensureCameraInfo();
                    baseInfoCollector.addEventInfo("front_camera_id", JsonUtils.frontCameraId);
                    JsonUtils.ensureCameraInfo();
                    baseInfoCollector.addEventInfo("back_camera_id", JsonUtils.backCameraId);
                    JsonUtils.ensureCameraInfo();
                    baseInfoCollector.addEventInfo("camera_numbers", JsonUtils.cameraCount);
                } catch (Exception exception) {
                    ((BaseInfoCollector) owner).addEventInfo("front_camera_id", -1);
                    ((BaseInfoCollector) owner).addEventInfo("back_camera_id", -1);
                    ((BaseInfoCollector) owner).addEventInfo("camera_numbers", -1);
                }
                return;
            default:
                ((LivenessVideoRecorder) owner).startTime = System.currentTimeMillis();
                // The clock starts before the first frame. The loop ends only once recording reads
                // false, and a failing frame is skipped rather than ending the loop.
                while (((LivenessVideoRecorder) owner).recording) {
                    try {
                        ((LivenessVideoRecorder) owner).processFrame();
                    } catch (Exception ignore) {
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    LivenessVideoRecorder livenessVideoRecorder = (LivenessVideoRecorder) owner;
                    // Once the limit is reached, onDurationReached is called after every frame
                    // until recording turns false. With maxDuration 5000 and a start at 1000, it
                    // first fires at 6000.
                    if (currentTimeMillis - livenessVideoRecorder.startTime >= livenessVideoRecorder.maxDuration) {
                        livenessVideoRecorder.onDurationReached();
                    }
                }
                // No Runnable was given to the Thread constructor, so this call has nothing to
                // run.
                super.run();
        }

    }
}
