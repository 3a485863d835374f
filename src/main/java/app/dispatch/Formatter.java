/*
 * Static text helpers: concat and format both put the prefix first, so (5, "id=") gives "id=5";
 * stateName uses String.valueOf, so null gives "null".
 */
package app.dispatch;

/** Joins a fixed prefix and a value into text. */
public final class Formatter {
    private Formatter() {
    }

    public static String concat(int value, String prefix) {
        return prefix + value;
    }

    public static String format(int value, String prefix) {
        return prefix + value;
    }

    public static StringBuilder newBuilder(String text, String suffix) {
        return new StringBuilder(text).append(suffix);
    }

    public static String stateName(Object state) {
        return String.valueOf(state);
    }
}
