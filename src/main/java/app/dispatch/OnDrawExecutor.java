/*
 * Defers a runnable until the activity's window draws, then stops listening for draws. execute
 * stores the runnable. While onDrawScheduled is false it posts a kind-0 DispatchRunnable for the
 * next animation frame; otherwise it invalidates the decor view to force a draw, directly on the
 * main thread or through postInvalidate elsewhere. onDraw runs and clears the stored runnable, and
 * run() removes the listener once the fully drawn reporter is done or, with nothing pending, after
 * the deadline.
 */
package app.dispatch;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import intrinsics.Intrinsics;

/** Runs a submitted runnable on the activity's next draw and stops listening once drawing is done or the deadline has passed. */
public final class OnDrawExecutor implements ReportExecutor, ViewTreeObserver.OnDrawListener, Runnable {
    public final HostActivity activity;
    /**
     * Uptime in milliseconds, ten seconds after construction. Once it has passed, a draw with
     * nothing pending stops listening.
     */
    public final long deadline;
    public boolean onDrawScheduled;
    public Runnable pending;

    public OnDrawExecutor(HostActivity activity) {
        this.activity = activity;
        this.deadline = SystemClock.uptimeMillis() + 10000;
    }

    @Override
    public final void execute(Runnable runnable) {
        // A later call before the draw replaces an earlier runnable that has not run yet, so only
        // the latest one runs.
        this.pending = runnable;
        View decorView = this.activity.getWindow().getDecorView();
        if (this.onDrawScheduled) {
            if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                decorView.invalidate();
                return;
            } else {
                decorView.postInvalidate();
                return;
            }
        }
        decorView.postOnAnimation(new DispatchRunnable(0, this));
    }

    @Override
    public final void onDraw() {
        Runnable runnable = this.pending;
        if (runnable != null) {
            runnable.run();
            this.pending = null;
            FullyDrawnReporter fullyDrawnReporter = this.activity.getFullyDrawnReporter();
            boolean done;
            synchronized (fullyDrawnReporter.lock) {
                done = fullyDrawnReporter.done;
            }
            if (done) {
                this.onDrawScheduled = false;
                // Removal is posted rather than done inside onDraw, because the platform throws
                // IllegalStateException if a draw listener is removed while onDraw is being
                // dispatched.
                this.activity.getWindow().getDecorView().post(this);
            }
        } else if (SystemClock.uptimeMillis() > this.deadline) {
            this.onDrawScheduled = false;
            this.activity.getWindow().getDecorView().post(this);
        }
    }

    @Override
    public final void run() {
        this.activity.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
    }
}
