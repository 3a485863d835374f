package events;

import java.io.Serializable;

/** Receives an event code and its payload. */
public interface EventListener {
    void onEvent(int code, Serializable payload);
}
