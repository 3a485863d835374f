/*
 * Runnable that performs one of two host-activity actions chosen by mode: mode 0 runs the
 * activity's back fallback, and any other mode invalidates its menu.
 */
package app.dispatch;

public final class ActivityTask implements Runnable {
    public final int mode;
    public final HostActivity activity;

    public ActivityTask(HostActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                HostActivity.runBackFallback(activity);
                break;
            default:
                activity.invalidateMenu();
                break;
        }
    }
}
