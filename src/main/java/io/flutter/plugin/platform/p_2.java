package io.flutter.plugin.platform;

/** A platform view whose visibility is switched by f. */
public abstract class p_2 {
    public abstract void f(boolean visible);
}
