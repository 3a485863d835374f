package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aai.liveness.activity.LivenessActivity;

import backhandling.BackCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A back callback registered for the screen's lifecycle takes back presses only while the screen
 * is started and is dropped when it is destroyed; with no enabled callback the screen's own back
 * handling (finish) runs.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleBackDispatchTest {
    @Test
    public void backPressFollowsLifecycleBoundCallback() {
        ActivityController<LivenessActivity> controller = Robolectric.buildActivity(LivenessActivity.class).create();
        LivenessActivity activity = controller.get();
        int[] presses = new int[2];
        BackCallback callback = counting(presses, 0);
        activity.getOnBackPressedDispatcher().addCallback(activity, callback);

        controller.start().resume();
        activity.onBackPressed();
        assertEquals(1, presses[0]);
        assertFalse(activity.isFinishing());

        // No enabled callback: the activity's own back handling finishes it.
        callback.enabled = false;
        activity.onBackPressed();
        assertEquals(1, presses[0]);
        assertTrue(activity.isFinishing());

        // Stopped, the callback takes no back press; started again, it does.
        callback.enabled = true;
        controller.pause().stop();
        activity.onBackPressed();
        assertEquals(1, presses[0]);
        controller.restart().resume();
        activity.onBackPressed();
        assertEquals(2, presses[0]);

        // Destroyed: the callback is gone and a callback added now is never registered.
        controller.pause().stop().destroy();
        activity.getOnBackPressedDispatcher().addCallback(activity, counting(presses, 1));
        activity.onBackPressed();
        assertEquals(2, presses[0]);
        assertEquals(0, presses[1]);
    }

    private static BackCallback counting(int[] presses, int index) {
        BackCallback callback = new BackCallback() {
            @Override
            public void handleOnBackPressed() {
                presses[index]++;
            }
        };
        callback.enabled = true;
        return callback;
    }
}
