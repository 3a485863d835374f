package camera;

/**
 * The entry tables {@link MapEnumeration} walks: all entries, and the four groups they fall in.
 */
public abstract class EntryTables {

    public static final KeyedEntry[] entries = new KeyedEntry[0];

    public static final KeyedEntry[][] groups = {entries, entries, entries, entries};
}
