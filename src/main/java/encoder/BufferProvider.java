package encoder;

import java.util.HashMap;
import java.util.Map;

/** Gives out input buffers and tells its observers about its state. */
public class BufferProvider {
    public final Map observerMap = new HashMap();
}
