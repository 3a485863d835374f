package encoder;

import app.dispatch.CallbackAction;

/** Told about an encoder's output. */
public interface EncoderCallback {
    void runCallback(CallbackAction action);

    void onConfig(OutputConfig config);
}
