package video;

import camera.CameraCallback;

/** Wraps a camera source; reset drops the active callback's registration. */
public abstract class SourceWrapper {
    public CameraCallback activeCallback;

    public abstract void reset();
}
