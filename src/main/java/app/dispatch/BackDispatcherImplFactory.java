package app.dispatch;

import functions.Producer;

/** Makes the implementation of its back dispatcher on first use. */
public final class BackDispatcherImplFactory implements Producer {
    public final int kind;
    public final BackDispatcher dispatcher;

    public BackDispatcherImplFactory(int kind, BackDispatcher dispatcher) {
        this.kind = kind;
        this.dispatcher = dispatcher;
    }

    @Override
    public Object produce() {
        return new BackDispatcherImpl(dispatcher);
    }
}
