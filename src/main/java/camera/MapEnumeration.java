/*
 * Yields exactly four HashMaps, one per nextElement call. In mode 0, map i is built from
 * EntryTables.groups[i] keyed by each entry's key, so a later entry with the same key replaces an
 * earlier one; any other mode returns empty maps.
 */
package camera;

import java.util.Enumeration;
import java.util.HashMap;

public final class MapEnumeration implements Enumeration {
    public final int mode;
    public int index;

    public MapEnumeration(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean hasMoreElements() {
        switch (mode) {
            case 0:
                return index < 4;
            default:
                return index < 4;
        }
    }

    @Override
    public final Object nextElement() {
        switch (mode) {
            case 0:
                HashMap out = new HashMap();
                for (KeyedEntry entry : EntryTables.groups[index]) {
                    out.put(entry.key, entry);
                }
                index++;
                return out;
            default:
                HashMap empty = new HashMap();
                index++;
                return empty;
        }
    }
}
