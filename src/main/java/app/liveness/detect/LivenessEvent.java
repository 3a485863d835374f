/*
 * Names the milestones of a liveness session, such as auth, native and camera setup, uploads and
 * the start and end of the front-end flow, as enum constants.
 */
package app.liveness.detect;

public enum LivenessEvent {
    liveness_frontend_flow_started,
    auth_finished,
    native_init_finished,
    camera_open_finished,
    upload_face_data_started,
    upload_face_data_finished,
    liveness_frontend_flow_finished,
    auth_started,
    device_support_check_finished,
    dv_init_started,
    dv_init_finished,
    dv_result_received,
    camera_open_started,
    near_ellipse_config_changed,
    video_upload_started,
    video_upload_finished,
    tracking_images_upload_started,
    tracking_images_upload_finished
}
