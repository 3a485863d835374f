package imaging;

/** One capture request: its id and its state. */
public class CaptureRequest {
    public int requestId;
    public final CaptureState state = new CaptureState();
}
