package app.liveness.detect;

/**
 * Stage of the liveness flow as reported in telemetry; the lower-case names are sent as they are.
 */
public enum FlowStep {
    auth,
    native_init,
    collect_back_camera_image_before_detection,
    open_camera,
    user_preparing,
    start_detection_worker,
    distant_celebration,
    distant_capture,
    near_celebration,
    near_capture,
    silent_celebration,
    silent_capture,
    motion_blink,
    motion_mouth,
    motion_pos_yaw,
    build_detection_post_data,
    upload_face_data,
    collect_back_camera_image_after_detection,
    flow_end_succeed,
    flow_end_failed
}
