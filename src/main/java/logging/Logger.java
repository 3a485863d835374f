/*
 * Thin wrappers over android.util.Log for error reports with a throwable and for plain warnings.
 */
package logging;

import android.util.Log;

/** Log output. */
public final class Logger {
    private Logger() {
    }

    public static void error(String tag, String message, Throwable error) {
        Log.e(tag, message, error);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }
}
