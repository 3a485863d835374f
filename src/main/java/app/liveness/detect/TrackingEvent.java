package app.liveness.detect;

/**
 * 上报数据的类型
 */
public enum TrackingEvent {
    /**
     * Values are reporting categories; their order may be relied on wherever the ordinal is used.
     */
    LICENSE,
    SIGNATURE_ID,
    TICKET,
    DETECTION,
    LIVENESS_DATA,
    /**
     * 埋点事件
     */
    EVENT_TRACKING,
    /**
     * 事件上传 附带 图片
     */
    EVENT_TRACKING_UPLOAD_IMAGE,
    //视频
    UPLOAD_VIDEO,
    //神策
    SHENCE,
    LOG,
    CRASH,
    MIXED_EVENT,
    ANTI,
    AUTH_CHECK
}
