/*
 * Implements LeakTracker by passing each call to an android.util.CloseGuard, which warns on
 * warnIfOpen after an open with no matching close.
 */
package camera;

import android.util.CloseGuard;

public final class CloseGuardTracker implements LeakTracker {

    public final CloseGuard closeGuard = new CloseGuard();

    @Override
    public final void warnIfOpen() {
        closeGuard.warnIfOpen();
    }

    @Override
    public final void open(String closer) {
        closeGuard.open(closer);
    }

    @Override
    public final void close() {
        closeGuard.close();
    }
}
