package camera;

/**
 * One entry of a lookup table, found by its key.
 */
public final class KeyedEntry {

    public final String key;

    public KeyedEntry(String key) {
        this.key = key;
    }
}
