package io.flutter.plugin.platform;

/** The controller of platform views; finishFrame ends a frame, told whether image readers rendered it. */
public abstract class PlatformViewsController {
    public abstract void finishFrame(boolean isFrameRenderedUsingImageReaders);
}
