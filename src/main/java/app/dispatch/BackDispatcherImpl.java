package app.dispatch;

/** The dispatcher's event side: back events from every input go to its event dispatcher. */
public final class BackDispatcherImpl {
    public final navigation.EventDispatcher eventDispatcher;

    public BackDispatcherImpl(BackDispatcher owner) {
        this.eventDispatcher = new navigation.EventDispatcher(owner.onBackPressed);
    }
}
