package format;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns a caught exception into the text a report carries.
 */
public final class ExceptionFormatter {
    private ExceptionFormatter() {
    }

    /**
     * The exception's stack trace, causes included; "null" for null.
     */
    public static String format(Throwable throwable) {
        if (throwable == null) {
            return "null";
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return writer.toString();
    }
}
