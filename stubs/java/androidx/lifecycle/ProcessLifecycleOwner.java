package androidx.lifecycle;

/**
 * Stand-in for androidx.lifecycle:lifecycle-process ProcessLifecycleOwner: the real class keeps
 * these counters and its registry private; this one holds them where the pause/stop task reads them.
 */
public final class ProcessLifecycleOwner implements LifecycleOwner {
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent = true;
    public boolean stopSent = true;
    public final LifecycleRegistry registry = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
