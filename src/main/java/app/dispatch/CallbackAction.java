package app.dispatch;

/** An action for an encoder callback, chosen by kind, with its argument. */
public final class CallbackAction {
    public final int kind;
    public final Object argument;

    public CallbackAction(int kind, Object argument) {
        this.kind = kind;
        this.argument = argument;
    }
}
