package navigation;

/** One step of a back gesture. */
public final class BackGestureEvent {
    public float touchX;
    public float touchY;
    public float progress;
    public int swipeEdge;
    public long frameTimeMillis;
}
