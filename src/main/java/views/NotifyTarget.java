package views;

/** A view that is notified of changes. */
public final class NotifyTarget {
}
