/*
 * Serves two interfaces at once: as an Action it reruns a dispatch on an ActionQueue target, and
 * as a report Task it builds a LivenessController cost report chosen by mode.
 */
package app.liveness.detect;

import action.Action;
import action.ActionQueue;

import report.ReportData;
import report.Task;

public final class DispatchTask
implements Task,
Action {
    public final int index;
    public final int mode;
    public final Object target;

    public DispatchTask(Object target, int index, int mode) {
        this.mode = mode;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void perform() {
        // perform needs an ActionQueue target and buildReport needs a LivenessController, so a
        // target of the other type throws ClassCastException.
        ActionQueue queue = (ActionQueue)this.target;
        queue.dispatch(this.index, queue.state);
    }

    @Override
    public final ReportData buildReport() {
        switch (this.mode) {
            case 0: {
                return LivenessController.authCostReport((LivenessController)this.target, this.index);
            }
        }
        return LivenessController.tokenCostReport((LivenessController)this.target, this.index);
    }
}
