/*
 * Enumerates the kinds of face pictures a capture can produce, from far and near shots to
 * original-resolution, audit and log images.
 */
package app.liveness.detect;

public enum PictureType {
    FAR,
    CAMERA_ORIGINAL_RATIO_SCALED_256,
    NEAR,
    ORIGINAL,//原图
    LOG_PICTURE,//日志图片
    AUDIT,
    ORIGINAL_RESOLUTION_FAR, //远景原始分辨率图片
    ORIGINAL_RESOLUTION_NEAR, //近景原始分辨率图片
    ORIGINAL_RESOLUTION_SILENT
}
