/*
 * Supplies the CaptureImage for the current captured frame.
 */
package app.liveness.detect;

public interface CaptureSource {

    CaptureImage getImage();
}
