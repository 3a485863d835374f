package model;

/** A component's internal state. */
public final class InternalState {
}
