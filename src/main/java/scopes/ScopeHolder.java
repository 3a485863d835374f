package scopes;

/** Holds the scope its work runs in. */
public final class ScopeHolder {
    public Object scope;
}
