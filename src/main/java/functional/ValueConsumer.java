package functional;

import model.InternalState;

/** Takes an internal state. */
public interface ValueConsumer {
    void accept(InternalState state);
}
