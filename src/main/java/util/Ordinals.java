package util;

/** The index of a state: an enum's ordinal or a number's value. */
public final class Ordinals {
    private Ordinals() {
    }

    public static int indexOf(Object state) {
        if (state instanceof Enum) {
            return ((Enum) state).ordinal();
        }
        return ((Number) state).intValue();
    }
}
