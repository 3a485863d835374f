package imaging;

/** Whether a capture request has started or been aborted. */
public class CaptureState {
    public boolean aborted;
    public boolean started;
}
