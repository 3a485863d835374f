package scopes;

/** Owns the scope its work runs in. */
public final class ScopeOwner {
    public Object scope;
}
