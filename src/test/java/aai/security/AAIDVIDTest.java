/*
 * Checks that getAliFGToken, given a JSON config, first reports that the client started and then
 * delivers a token result whose code and token match what the FaceSecDevice singleton returns. The
 * listener's callbacks go into a bounded queue, so the test thread can wait for them in the order
 * they arrive.
 */
package aai.security;

import static org.junit.Assert.assertEquals;

import face.security.device.api.FaceSecDevice;
import face.security.device.api.FaceSecToken;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device-fingerprint token through the SDK's init and token calls. */
@RunWith(RobolectricTestRunner.class)
public class AAIDVIDTest {
    @Test
    public void openConfigInitsTheClientAndDeliversItsToken() throws Exception {
        // Capacity 4 is room for the three kinds of callback; add throws rather than blocks if the
        // queue is ever full.
        BlockingQueue<String> events = new ArrayBlockingQueue<>(4);
        new AAIDVID().getAliFGToken("{\"a\":true,\"k\":\"key-1\"}", RuntimeEnvironment.getApplication(), new AliFGTokenListener() {
            @Override
            public void onInitClientSucceed(int costTime) {
                events.add("init");
            }

            @Override
            public void onInitClientFailed(String errorCode, int costTime) {
                events.add(errorCode);
            }

            @Override
            public void onGetFGTokenResult(AliFGTokenResult result) {
                events.add(result.code + " " + result.token);
            }
        });

        // poll returns null after five seconds with no event, so a missing init fails here, and a
        // failed init shows its error code in place of "init".
        assertEquals("init", events.poll(5, TimeUnit.SECONDS));
        FaceSecToken token = FaceSecDevice.getInstance().getDeviceToken();
        // The expected string is built the same way as in onGetFGTokenResult, so the delivered
        // result must carry the device's current code and token.
        assertEquals(token.code + " " + token.token, events.poll(5, TimeUnit.SECONDS));
    }
}
