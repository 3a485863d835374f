/*
 * Base state for an encoder on a media codec: a tag, tracked item sets, codec state, and an output
 * callback with the executor it is run on. Subclasses supply the error handling.
 */
package encoder;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

/** An encoder on a media codec, with its state and callback. */
public abstract class CodecEncoder {
    public final Object lock = new Object();
    public final String tag;
    public final Set activeItems = new HashSet();
    public final Set completers = new HashSet();
    public Object codecState;
    public EncoderCallback callback;
    public Executor callbackExecutor;

    protected CodecEncoder(String tag) {
        this.tag = tag;
    }

    public abstract void handleError(int error, String message, Throwable cause);
}
