package params;

import java.util.Collection;

/** A set of stream parameters. */
public final class ParamSet {
    public final Collection values;

    public ParamSet(Collection values) {
        this.values = values;
    }
}
