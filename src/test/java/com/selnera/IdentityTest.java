/*
 * Exercises the device-identity helpers against Robolectric's shadows: the OAID provider factory
 * with a shadowed Samsung identifier service, encrypted strings in the preference store, an
 * encrypted value read back from a MediaStore audio entry, and the date-window check over a stored
 * JSON array. Each test seeds the shadow state the helper reads, then asserts on what it returns.
 */
package com.selnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.galbenia.vangogh.bridge.crypto;
import com.galbenia.vangogh.oaid.thirdparty.samsung.android.deviceidservice.IDeviceIdService;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The device-identity jobs: OAID through the provider picked for the device, encrypted prefs and audio entries, the date window. */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void factoryPicksTheDevicesProviderAndTheBoundServiceAnswersTheOaid() {
        // The samsung manufacturer and the installed service package lead the factory to choose
        // the Samsung provider.
        ShadowBuild.setManufacturer("samsung");
        PackageInfo service = new PackageInfo();
        service.packageName = "com.samsung.android.deviceidservice";
        shadowOf(app.getPackageManager()).installPackage(service);
        String id = UUID.randomUUID().toString();
        // Binding to this component returns the stub below, so the provider's bind succeeds
        // without a real service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(service.packageName, "com.samsung.android.deviceidservice.DeviceIdService"),
                new IDeviceIdService.Stub() {
                    @Override
                    public String getOAID() {
                        return id;
                    }
                });

        OaidProvider provider = OaidProviderFactory.getPrimaryProvider(app);
        List<String> answers = new ArrayList<>();
        // The OAID arrives through a callback, so it is collected into a list instead of being
        // returned.
        provider.getOaid(answers::add);
        // Idling the main looper delivers the service connection and the callback; without it the
        // list would stay empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(provider instanceof SamsungOaidProvider);
        assertEquals(List.of(id), answers);
    }

    @Test
    public void encryptedValueIsStoredUnreadableAndReadBack() {
        DvPrefs.saveEncrypted(app, "secret", "device-42");

        // The raw stored string must differ from the plain value, so saveEncrypted does not store
        // it as given, while getEncrypted turns it back.
        assertNotEquals("device-42", DvPrefs.getString(app, "secret"));
        assertEquals("device-42", DvPrefs.getEncrypted(app, "secret"));
    }

    @Test
    public void encryptedAudioEntryIsReadBackAndItsStreamClosed() {
        ContentValues entry = new ContentValues();
        entry.put(MediaStore.MediaColumns.DISPLAY_NAME, "device.mp3");
        // The insert yields the URI the helper finds; the stream registered for it holds the bytes
        // crypto.d2a makes from the value.
        Uri uri = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, entry);
        List<String> closed = new ArrayList<>();
        shadowOf(app.getContentResolver()).registerInputStream(uri,
                new ByteArrayInputStream(crypto.d2a("device-42".getBytes())) {
                    // Recording the close lets the test check that the helper closes the stream
                    // once it has read it.
                    @Override
                    public void close() {
                        closed.add("device.mp3");
                    }
                });

        // The lookup name device is expected to find the entry named device.mp3.
        assertEquals("device-42", MediaStoreHelper.readEncryptedContent(app, "device"));
        assertEquals(List.of("device.mp3"), closed);
    }

    @Test
    public void dateWindowAnswersForNowInsideAndOutside() {
        // Timestamps use this pattern in the default zone and are stored as start&end strings
        // inside a JSON array under DVSPDVDE.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        long now = System.currentTimeMillis();
        // An hour either side keeps now inside the first window even on a slow run; the second
        // window ends an hour ago, so now falls outside it.
        String hourAgo = format.format(new Date(now - 3600000)), inHour = format.format(new Date(now + 3600000));
        DvPrefs.saveString(app, "DVSPDVDE", new JSONArray().put(hourAgo + "&" + inHour).toString());
        assertTrue(TimeWindowChecker.isDvdeInRange(app));
        DvPrefs.saveString(app, "DVSPDVDE", new JSONArray().put("2000-01-01 00:00:00&" + hourAgo).toString());
        assertFalse(TimeWindowChecker.isDvdeInRange(app));
    }
}
