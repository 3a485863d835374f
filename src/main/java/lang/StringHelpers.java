package lang;

/**
 * Small string helpers shared by the upload and telemetry code.
 */
public final class StringHelpers {
    private StringHelpers() {
    }

    /**
     * Appends both parts to the builder and returns its text.
     */
    public static String appendParts(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }

    /**
     * The business type number as text.
     */
    public static String typeText(int type) {
        return String.valueOf(type);
    }
}
