package menus;

import java.util.concurrent.CopyOnWriteArrayList;

/** The menu sources of a host. */
public final class MenuController {
    public final CopyOnWriteArrayList<MenuSource> sources = new CopyOnWriteArrayList<>();

    public void removeSource(MenuSource source) {
        sources.remove(source);
    }
}
