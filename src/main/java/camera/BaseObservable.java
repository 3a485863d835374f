package camera;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Keeps its observers in a list and a set. */
public class BaseObservable {
    public final ObserverList observerList = new ObserverList();
    public final Set observers = new HashSet();

    /** The observers in the order they were added. */
    public static final class ObserverList {
        public final ArrayList entries = new ArrayList();
    }
}
