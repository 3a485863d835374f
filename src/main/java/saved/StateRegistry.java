package saved;

/** Saved state of an owner; saving is allowed only while the owner is started. */
public final class StateRegistry {
    public boolean savingAllowed;
}
