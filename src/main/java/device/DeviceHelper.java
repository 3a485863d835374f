package device;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.Camera;
import android.provider.Settings;

import java.io.File;
import java.io.RandomAccessFile;

/** Facts about the device and the app that the reports and the SDK init send. */
public class DeviceHelper {
    public final Context context;
    private final boolean useDeviceId;

    public DeviceHelper(Context context, boolean useDeviceId) {
        this.context = context;
        this.useDeviceId = useDeviceId;
    }

    public static int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /** The number of cameras the device has. */
    @SuppressWarnings("deprecation")
    public static int getCameraCount() {
        try {
            return Camera.getNumberOfCameras();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The share of CPU time this process has used since it started, from /proc; -1 where unreadable. */
    public static float getCpuUsage() {
        try (RandomAccessFile stat = new RandomAccessFile("/proc/self/stat", "r")) {
            String[] fields = stat.readLine().split(" ");
            long ticks = Long.parseLong(fields[13]) + Long.parseLong(fields[14]);
            long uptime = android.os.SystemClock.elapsedRealtime() - android.os.Process.getStartElapsedRealtime();
            return uptime <= 0 ? 0f : ticks * 10f / uptime / getCpuCoreCount();
        } catch (Exception e) {
            return -1f;
        }
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public double getScreenHeight() {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isExecutable(String path) {
        return new File(path).canExecute();
    }

    public String getAppName() {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public String getPackageName() {
        return context.getPackageName();
    }

    /** Total memory of the device in bytes; -1 where unreadable. */
    public long getRAMTotalSpace() {
        try {
            android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
            ((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
            return info.totalMem;
        } catch (Exception e) {
            return -1L;
        }
    }

    /** Memory still available on the device in bytes; -1 where unreadable. */
    public long getRAMFreeSpace() {
        try {
            android.app.ActivityManager.MemoryInfo info = new android.app.ActivityManager.MemoryInfo();
            ((android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
            return info.availMem;
        } catch (Exception e) {
            return -1L;
        }
    }

    public boolean hasFeature(String feature) {
        return context.getPackageManager().hasSystemFeature(feature);
    }

    /** The Android id where the caller allows it, else an empty string. */
    public String getAndroidId() {
        if (!useDeviceId) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
