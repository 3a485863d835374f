/*
 * Builds MainActivity through its full Robolectric lifecycle and checks what its start leaves
 * behind: the SDK holds the application context, the content view's first child shows the
 * licence-refused text, and no other activity was launched.
 */
package com.galrinix.android.own;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import ai.advance.sdk.SdkCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startInitialisesTheSdkAndShowsTheLicenceRefusal() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(activity.getApplicationContext(), SdkCore.getApplicationContext());
        TextView message = (TextView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The expected text formats the refusal code into the license_refused resource, just as
        // the screen does.
        assertEquals(activity.getString(R.string.license_refused, "LICENSE_REFUSED"), message.getText().toString());
        // A null next activity shows the start stopped at the refusal.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }
}
