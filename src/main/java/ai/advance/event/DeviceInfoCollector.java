/*
 * Gathers CPU, memory, hardware, OS, app and network facts about the running device and records
 * each one as a key/value pair through the inherited addEventInfo, then lets the base class build
 * the final JSONObject. create() runs the six collect methods in a fixed order, each in its own
 * try, so one group failing does not stop the others. Every method except collectCpuInfo reads
 * helper.context first, so the public helper field must be assigned before create() is called;
 * otherwise that group throws, the exception is swallowed, and none of its keys are recorded.
 * Unqualified addEventInfo calls go through the override below, which turns null into an empty
 * string, while super.addEventInfo calls skip that mapping.
 */
package ai.advance.event;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import compat.PermissionUtils;
import device.DeviceHelper;

/**
 * Concrete collector whose only per-instance state beyond the base class is the helper field; the
 * three version getters below are fixed.
 */
public final class DeviceInfoCollector extends BaseInfoCollector {

  /**
   * Passes all arguments straight to the base collector; helper is not set here and stays null
   * until assigned from outside.
   */
  public DeviceInfoCollector(final Context context, final String bizType, final String sdkVersion) {
    super(context, bizType, sdkVersion);
  }

  /**
   * Supplies the Context and app, RAM and feature lookups used by most collect methods; it must be
   * non-null before those methods run.
   */
  public DeviceHelper helper;

  /**
   * Probes each CPU value in its own try block, so a missing file or a failed process only blanks
   * that one key, which the override records as an empty string.
   */
  public final void collectCpuInfo() {
    String cpuArchitecture = null;
    try {
      BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
      while (true) {
        String line = reader.readLine();
        if (line == null) {
          reader.close();
          break;
        }
        // The match is case-sensitive and stops at the first hit; for a line such as "Processor :
        // ARMv7 rev 4", split(":")[1].trim() yields "ARMv7 rev 4". A matching line with no colon
        // throws on index 1, which leaves the value null.
        if (line.contains("Processor")) {
          cpuArchitecture = line.split(":")[1].trim();
          reader.close();
          break;
        }
      }
    } catch (Exception e) {
    }
    addEventInfo("cpu_architecture", cpuArchitecture);

    String cpuHardware = null;
    try {
      BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
      while (true) {
        String line = reader.readLine();
        if (line == null) {
          reader.close();
          break;
        }
        if (line.contains("Hardware")) {
          cpuHardware = line.split(":")[1].trim();
          reader.close();
          break;
        }
      }
    } catch (Exception e) {
    }
    addEventInfo("cpu_hardware", cpuHardware);

    StringBuilder speedBuilder = new StringBuilder();
    String cpuSpeed = null;
    try {
      // Runs cat as a child process rather than opening the file directly; its stdout is gathered
      // below and trimmed into one string.
      String[] command = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/scaling_setspeed"};
      Process process = new ProcessBuilder(command).start();
      InputStream inputStream = process.getInputStream();
      // Output is read in 24-byte chunks, each turned into a String with the default charset and
      // appended, and the combined text is trimmed once at the end.
      byte[] buffer = new byte[24];
      while (inputStream.read(buffer) != -1) {
        speedBuilder.append(new String(buffer));
      }
      inputStream.close();
      process.destroy();
      cpuSpeed = speedBuilder.toString().trim();
    } catch (Exception e) {
    }
    addEventInfo("cpu_speed", cpuSpeed);

    StringBuilder maxFreqBuilder = new StringBuilder();
    String cpuMaxFreq = null;
    try {
      String[] command = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"};
      Process process = new ProcessBuilder(command).start();
      InputStream inputStream = process.getInputStream();
      byte[] buffer = new byte[24];
      while (inputStream.read(buffer) != -1) {
        maxFreqBuilder.append(new String(buffer));
      }
      inputStream.close();
      process.destroy();
      cpuMaxFreq = maxFreqBuilder.toString().trim();
    } catch (Exception e) {
    }
    addEventInfo("cpu_max_freq", cpuMaxFreq);

    // Goes straight to the base class, so the core count is stored as returned with no null
    // mapping.
    super.addEventInfo("cpu_core_number", DeviceHelper.getCpuCoreCount());

    StringBuilder minFreqBuilder = new StringBuilder();
    String cpuMinFreq = null;
    try {
      String[] command = {"/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"};
      Process process = new ProcessBuilder(command).start();
      InputStream inputStream = process.getInputStream();
      byte[] buffer = new byte[24];
      while (inputStream.read(buffer) != -1) {
        minFreqBuilder.append(new String(buffer));
      }
      inputStream.close();
      process.destroy();
      cpuMinFreq = minFreqBuilder.toString().trim();
    } catch (Exception e) {
    }
    addEventInfo("cpu_min_freq", cpuMinFreq);

    String cpuCurFreq = null;
    try {
      BufferedReader reader =
          new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"));
      // Only the first line is used; an empty file makes readLine return null, the trim throws,
      // and the key ends up as an empty string.
      cpuCurFreq = reader.readLine().trim();
      reader.close();
    } catch (Exception e) {
    }
    addEventInfo("cpu_cur_freq", cpuCurFreq);

    String cpuSerial = null;
    try {
      Process process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
      LineNumberReader reader = new LineNumberReader(new InputStreamReader(process.getInputStream()));
      // 最多读取 99 行
      for (int i = 1; i < 100; i++) {
        String line = reader.readLine();
        if (line == null) {
          break;
        }
        if (line.contains("Serial")) {
          // Takes everything after the first colon, so a value that itself contains colons is kept
          // whole; a line with no colon gives indexOf of -1, so the whole line is kept.
          cpuSerial = line.substring(line.indexOf(":") + 1).trim();
          break;
        }
      }
      reader.close();
      process.destroy();
    } catch (Exception e) {
    }
    addEventInfo("cpu_serial", cpuSerial);

    // The same Build.CPU_ABI value is written again under "cpu_abi" in collectDeviceInfo.
    addEventInfo("cpu_abi", Build.CPU_ABI);

    addEventInfo("cpu_abi2", Build.CPU_ABI2);
  }

  /**
   * Records debuggability, name, version, signing certificate and each requested permission with
   * its grant state, each lookup guarded on its own.
   */
  public final void collectAppInfo() {
    Context context = helper.context;

    boolean debugMode;
    try {
      PackageManager packageManager = context.getPackageManager();
      // True only when the debuggable bit is set in the application flags; any lookup failure
      // records false.
      debugMode = (packageManager.getApplicationInfo(context.getPackageName(), 0).flags
          & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    } catch (Exception e) {
      debugMode = false;
    }
    super.addEventInfo("app_is_debug_mode", debugMode);

    addEventInfo("app_name", helper.getAppName());

    // Stays -1 when the package lookup fails, and is stored as that number because the call below
    // bypasses the null mapping.
    int versionCode = -1;
    try {
      versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (Exception e) {
    }
    super.addEventInfo("app_version_code", versionCode);

    String versionName = null;
    try {
      versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (Exception e) {
    }
    addEventInfo("app_version_name", versionName);

    addEventInfo("app_package_name", helper.getPackageName());

    String signature = null;
    try {
      // Only the first signature is kept; a null or empty signatures array throws here and the key
      // becomes an empty string.
      signature = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
          .signatures[0].toCharsString();
    } catch (Exception e) {
    }
    addEventInfo("app_signatures", signature);

    // Each entry has the form {"name": permission, "granted": boolean}; entries added before an
    // exception remain, and an empty array is still recorded.
    final JSONArray requestedPermissions = new JSONArray();
    try {
      String[] permissions = context.getPackageManager()
          .getPackageInfo(helper.getPackageName(), PackageManager.GET_PERMISSIONS)
          .requestedPermissions;
      if (permissions != null) {
        for (String permission : permissions) {
          // The grant result is checked at collection time, so the array reflects the current
          // runtime grant state, not just what the manifest requests.
          int result = PermissionUtils.checkPermission(context, permission);
          JSONObject permissionJson = new JSONObject();
          permissionJson.put("name", permission);
          permissionJson.put("granted", result == PackageManager.PERMISSION_GRANTED);
          requestedPermissions.put(permissionJson);
        }
      }
    } catch (Exception e) {
      Log.e("collector", e.getMessage());
    }
    super.addEventInfo("app_requested_permissions", requestedPermissions);
  }

  public final void collectDeviceInfo() {
    // Dereferences helper first, so a null helper ends the whole method before any key is
    // recorded.
    Context context = helper.context;

    // These identifiers are written as fixed values whatever the device reports.
    super.addEventInfo("imei", "");

    super.addEventInfo("wifi_mac", "02:00:00:00:00:00");

    String androidId = null;
    try {
      androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    } catch (Exception e) {
    }
    addEventInfo("android_id", androidId);

    super.addEventInfo("bluetooth_mac", "02:00:00:00:00:00");

    String basebandVersion = null;
    try {
      // SystemProperties is reached by reflection; "no message" is returned when the baseband
      // property is unset, and a reflection failure leaves null, recorded as an empty string.
      Class<?> systemProperties = Class.forName("android.os.SystemProperties");
      Object instance = systemProperties.newInstance();
      basebandVersion = (String) systemProperties.getMethod("get", String.class, String.class)
          .invoke(instance, "gsm.version.baseband", "no message");
    } catch (Exception e) {
    }
    addEventInfo("base_brand_version", basebandVersion);

    addEventInfo("board", Build.BOARD);

    addEventInfo("boot_loader", Build.BOOTLOADER);

    addEventInfo("brand", Build.BRAND);

    addEventInfo("cpu_abi", Build.CPU_ABI);

    addEventInfo("cpu_abi_2", Build.CPU_ABI2);

    addEventInfo("display", Build.DISPLAY);

    addEventInfo("finger_print", Build.FINGERPRINT);

    addEventInfo("hardware", Build.HARDWARE);

    addEventInfo("host", Build.HOST);

    addEventInfo("id", Build.ID);

    addEventInfo("manufacturer", Build.MANUFACTURER);

    addEventInfo("device_model", Build.MODEL);

    addEventInfo("product", Build.PRODUCT);

    String resolution = null;
    try {
      Point point = new Point();
      ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(point);
      // Formats width and height of the default display joined by "*", for example 1080 and 2340
      // give "1080*2340".
      resolution = point.x + "*" + point.y;
    } catch (Exception e) {
    }
    addEventInfo("resolution", resolution);

    // Stays 0.0 when the display metrics cannot be read.
    float density = 0.0F;
    try {
      WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics metrics = new DisplayMetrics();
      windowManager.getDefaultDisplay().getMetrics(metrics);
      density = metrics.density;
    } catch (Exception e) {
    }
    super.addEventInfo("screen_density", density);

    addEventInfo("incremental", Build.VERSION.INCREMENTAL);

    // Not inside a try, so an exception here ends collectDeviceInfo and no later keys in this
    // method are recorded.
    int simState = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
    // Counts every SIM state other than unknown and absent as cellular, so a locked or
    // PIN-required SIM still reports true.
    super.addEventInfo("has_cellular",
        simState != TelephonyManager.SIM_STATE_UNKNOWN && simState != TelephonyManager.SIM_STATE_ABSENT);

    super.addEventInfo("has_wifi_feature", helper.hasFeature("android.hardware.wifi"));

    super.addEventInfo("has_wifi_direct_feature", helper.hasFeature("android.hardware.wifi.direct"));

    super.addEventInfo("has_gps_feature", helper.hasFeature("android.hardware.location.gps"));

    super.addEventInfo("has_telephony_feature", helper.hasFeature("android.hardware.telephony"));

    super.addEventInfo("has_nfc_feature", helper.hasFeature("android.hardware.nfc"));

    super.addEventInfo("has_nfc_host_feature", helper.hasFeature("android.hardware.nfc.hce"));

    super.addEventInfo("has_bluetooth_feature", helper.hasFeature("android.hardware.bluetooth"));

    super.addEventInfo("has_bluetooth_LE_feature", helper.hasFeature("android.hardware.bluetooth_le"));

    super.addEventInfo("has_OTG", helper.hasFeature("android.hardware.usb.host"));

    super.addEventInfo("has_AOA", helper.hasFeature("android.hardware.usb.accessory"));

    // 如果有权限，上传手机序列号
    String serial = "";
    // On Android O and later the serial is read only with READ_PHONE_STATE granted, otherwise it
    // stays ""; older releases use Build.SERIAL; an exception sets null, which the override also
    // records as "".
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        if (context != null
            && PermissionUtils.checkPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
          serial = Build.getSerial();
        }
      } else {
        serial = Build.SERIAL;
      }
    } catch (Exception e) {
      serial = null;
    }
    addEventInfo("serial", serial);

    addEventInfo("radio_version", Build.getRadioVersion());

    String chargePlug = null;
    try {
      // Registering a null receiver for the sticky battery broadcast returns the last battery
      // intent without subscribing to updates.
      Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
      int status = batteryIntent.getIntExtra("status", -1);
      boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
          || status == BatteryManager.BATTERY_STATUS_FULL;
      int plugged = batteryIntent.getIntExtra("plugged", -1);
      // USB is tested before AC; any other plug source reports UNKNOWN_CHARGING when status is
      // charging or full, and NOT_CHARGING otherwise.
      chargePlug = plugged == BatteryManager.BATTERY_PLUGGED_USB ? "PLUGGED_USB"
          : plugged == BatteryManager.BATTERY_PLUGGED_AC ? "PLUGGED_AC"
          : charging ? "UNKNOWN_CHARGING" : "NOT_CHARGING";
    } catch (Exception e) {
    }
    addEventInfo("battery_charge_plug", chargePlug);

    int batteryLevel = -1;
    try {
      // Battery capacity as a percentage; -1 is recorded when the service or property read fails.
      batteryLevel = ((BatteryManager) context.getSystemService(Context.BATTERY_SERVICE))
          .getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    } catch (Exception e) {
    }
    super.addEventInfo("battery_level", batteryLevel);
  }

  /**
   * Records the Wi-Fi IPv4 address and, when the reported network status is not WIFI, the first
   * non-loopback IPv4 address on any interface.
   */
  public final void collectNetworkInfo() {
    Context context = helper.context;

    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    String ethIp;
    if (wifiManager != null
        && PermissionUtils.checkPermission(context, "android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED) {
      int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
      ethIp = (ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "." + (ipAddress >> 16 & 0xff) + "."
          + (ipAddress >> 24 & 0xff);
    } else {
      ethIp = null;
    }
    addEventInfo("eth_ip", ethIp);

    String trueIp = null;
    try {
      // Skipped entirely when the status string is "WIFI", so true_ip is then recorded as an empty
      // string.
      if (!"WIFI".equals(DeviceInfoHelper.getNetworkStatus(helper.context))) {
        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
        outer:
        while (networkInterfaces.hasMoreElements()) {
          Enumeration<InetAddress> addresses = networkInterfaces.nextElement().getInetAddresses();
          while (addresses.hasMoreElements()) {
            InetAddress address = addresses.nextElement();
            // Interfaces and addresses are scanned in enumeration order, and the labelled break
            // leaves both loops at the first IPv4 address that is not loopback.
            if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
              trueIp = address.getHostAddress();
              break outer;
            }
          }
        }
      }
    } catch (Exception e) {
    }
    addEventInfo("true_ip", trueIp);
  }

  /**
   * Records time zone, OS version, uptimes, user agent, build fields and several settings-derived
   * flags.
   */
  public final void collectOsInfo() {
    addEventInfo("os_time_zone", TimeZone.getDefault().getDisplayName(true, TimeZone.SHORT, Locale.ENGLISH));

    super.addEventInfo("os_type", "Android");

    addEventInfo("os_version", Build.VERSION.RELEASE);

    super.addEventInfo("os_version_int", Build.VERSION.SDK_INT);

    addEventInfo("os_internet_type", DeviceInfoHelper.getNetworkStatus(helper.context));

    // elapsedRealtime counts milliseconds since boot including deep sleep, while uptimeMillis
    // below excludes time spent asleep.
    super.addEventInfo("os_boot_times", SystemClock.elapsedRealtime());

    super.addEventInfo("os_up_times", SystemClock.uptimeMillis());

    String defaultUserAgent;
    try {
      // Falls back to the JVM http.agent property when the WebView user agent cannot be obtained;
      // the loop below needs a non-null string.
      defaultUserAgent = WebSettings.getDefaultUserAgent(helper.context);
    } catch (Exception e) {
      defaultUserAgent = System.getProperty("http.agent");
    }
    // 非可打印 ASCII 字符转为 \\uXXXX
    StringBuilder userAgent = new StringBuilder();
    int length = defaultUserAgent.length();
    for (int i = 0; i < length; i++) {
      char c = defaultUserAgent.charAt(i);
      if (c > '\u001f' && c < '\u007f') {
        userAgent.append(c);
      } else {
        userAgent.append(String.format("\\u%04x", (int) c));
      }
    }
    addEventInfo("os_user_agent", userAgent.toString());

    addEventInfo("os_build_device", Build.DEVICE);

    addEventInfo("os_build_tags", Build.TAGS);

    super.addEventInfo("os_build_time", Build.TIME);

    addEventInfo("os_build_type", Build.TYPE);

    // True when either su path exists and is executable; && binds tighter than ||, so each path is
    // checked as its own pair.
    super.addEventInfo("os_is_root",
        new File("/system/bin/su").exists() && DeviceHelper.isExecutable("/system/bin/su")
            || new File("/system/xbin/su").exists() && DeviceHelper.isExecutable("/system/xbin/su"));

    addEventInfo("os_build_user", Build.USER);

    addEventInfo("os_code_name", Build.VERSION.CODENAME);

    boolean gpsOpen = false;
    try {
      gpsOpen = ((LocationManager) helper.context.getSystemService(Context.LOCATION_SERVICE))
          .isProviderEnabled(LocationManager.GPS_PROVIDER);
    } catch (Exception e) {
    }
    super.addEventInfo("os_is_open_gps", gpsOpen);

    super.addEventInfo("os_info_gather_date", System.currentTimeMillis());

    ContentResolver brightnessResolver = helper.context.getContentResolver();
    int brightness = 0;
    try {
      // Stays 0 when the setting cannot be read.
      brightness = Settings.System.getInt(brightnessResolver, Settings.System.SCREEN_BRIGHTNESS);
    } catch (Exception e) {
    }
    super.addEventInfo("os_screen_brightness", brightness);

    ContentResolver modeResolver = helper.context.getContentResolver();
    int brightnessMode = 0;
    try {
      brightnessMode = Settings.System.getInt(modeResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
    } catch (Exception e) {
    }
    // Any mode other than the automatic constant, including the 0 left after a failed read, is
    // recorded as "Manual".
    super.addEventInfo("os_screen_manual_mode", brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC ? "Automatic" : "Manual");

    boolean vpnConnected = false;
    try {
      List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
      if (interfaces != null) {
        for (NetworkInterface networkInterface : interfaces) {
          String name = networkInterface.getName();
          // Only the exact interface names tun0 and ppp0 count, so tun1 or other names leave the
          // flag false.
          if (name.equals("tun0") || name.equals("ppp0")) {
            vpnConnected = true;
            break;
          }
        }
      }
    } catch (Exception e) {
    }
    super.addEventInfo("os_is_connect_vpn", vpnConnected);

    // Starts true and is cleared when adb_enabled is 0 or below, or when reading it throws.
    boolean developerMode = true;
    try {
      if (Settings.Secure.getInt(helper.context.getContentResolver(), "adb_enabled", 0) <= 0) {
        developerMode = false;
      }
    } catch (Exception e) {
      developerMode = false;
    }
    super.addEventInfo("os_is_developer_mode_opened", developerMode);
  }

  /**
   * Records storage, RAM, heap and low-memory state; the RAM totals are stored twice under two key
   * pairs with the same values.
   */
  public final void collectMemoryInfo() {
    Context context = helper.context;

    // Total and free space of the data partition in bytes.
    super.addEventInfo("disk_total_space", Environment.getDataDirectory().getTotalSpace());

    super.addEventInfo("disk_free_space", Environment.getDataDirectory().getFreeSpace());

    super.addEventInfo("ram_total_space", helper.getRAMTotalSpace());

    super.addEventInfo("ram_free_space", helper.getRAMFreeSpace());

    super.addEventInfo("memory_total_size", helper.getRAMTotalSpace());

    super.addEventInfo("memory_free_size", helper.getRAMFreeSpace());

    // Maximum heap the VM will attempt to use, divided down to kilobytes.
    super.addEventInfo("heap_size", Runtime.getRuntime().maxMemory() / 1024L);

    boolean lowMemory = false;
    try {
      ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
      activityManager.getMemoryInfo(info);
      lowMemory = info.lowMemory;
    } catch (Exception e) {
    }
    super.addEventInfo("is_low_memory", lowMemory);

    long threshold = 0L;
    try {
      ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
      activityManager.getMemoryInfo(info);
      // The threshold is reported in bytes and divided by 1024 to give kilobytes; 0 is recorded on
      // failure.
      threshold = info.threshold / 1024L;
    } catch (Exception e) {
    }
    super.addEventInfo("low_memory_threshold", threshold);
  }

  /**
   * Every value routed through here is non-null, so a failed probe still produces its key with an
   * empty string.
   */
  @Override
  public final void addEventInfo(String key, Object value) {
    if (value == null) {
      value = "";
    }
    super.addEventInfo(key, value);
  }

  @Override
  public final String getParamVersion() {
    return "0";
  }

  @Override
  public final String getSoVersion() {
    return "0";
  }

  // 模型版本
  @Override
  public final String getNativeModelVersion() {
    return "0";
  }

  @Override
  public final JSONObject create() {
    try {
      collectCpuInfo();
    } catch (Exception ignore) {
    }

    try {
      collectMemoryInfo();
    } catch (Exception ignore) {
    }

    try {
      collectDeviceInfo();
    } catch (Exception ignore) {
    }

    try {
      collectOsInfo();
    } catch (Exception ignore) {
    }

    try {
      collectAppInfo();
    } catch (Exception ignore) {
    }

    try {
      collectNetworkInfo();
    } catch (Exception ignore) {
    }

    try {
      return super.create();
    } catch (Exception e) {
    }
    return new JSONObject();
  }
}
