package androidx.fragment.app;

/**
 * Small shared string helpers the build moved out of their callers.
 */
public final class c0_2 {
    private c0_2() {
    }

    /**
     * Appends both parts to the builder and returns its text.
     */
    public static String m(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * The business type number as text.
     */
    public static String r(int type) {
        return String.valueOf(type);
    }
}
