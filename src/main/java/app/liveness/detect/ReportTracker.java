/*
 * Gathers telemetry for one liveness capture session. It counts frames, reports, queue-full and
 * idle events, times stages, keeps the last capture cost per error label and any picture records,
 * and turns these into ReportData events that it queues on TelemetryReporter. The constructor
 * collects device info, queues a first TrackerTask and registers for activity lifecycle callbacks,
 * which are reported only for the main activity's class. Camera start begins the sensor
 * collectors, whose start and end values go into eventReporter; buildReport flushes pictures and
 * frame data, takes the snapshot and stops the collectors. release queues the init events,
 * releases the collectors, schedules a delayed TaskRunner and submits uploads with a copy of the
 * config.
 */
package app.liveness.detect;

import report.ReportBuilder;

import a3d20260515.DeviceSdk;

import ai.advance.event.BaseInfoCollector;
import ai.advance.event.DeviceInfoCollector;

import device.DeviceHelper;

import report.ReportData;
import report.ReportConfig;
import report.Task;

import imaging.JsonUtils;
import imaging.TimeStats;

import detection.ErrorCode;

import options.DetectionConfig;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gets context, reportError and release from BaseProcessor. The lifecycle callbacks below arrive
 * for every activity in the application, so each one is filtered by onMainActivityEvent.
 */
public class ReportTracker extends BaseProcessor implements Application.ActivityLifecycleCallbacks {

    /**
     * Passed with the tasks queued by trackCode and trackAuth, and copied for the upload submitted
     * in release.
     */
    private final ReportConfig config;
    /**
     * Set once by initSdk and left null if device info creation threw. buildInitEvent sends it as
     * one parameter, and buildReport reads a nested object from it.
     */
    private JSONObject sdkInfo;
    /**
     * Appended by reportPictureEvent and read in insertion order by flushPictures. Nothing here
     * clears it, so each buildReport call sends every record added so far.
     */
    private final CopyOnWriteArrayList<JSONObject> pictureRecords;
    /**
     * One-shot guard for endCollectors; nothing resets it.
     */
    private boolean collectorsEnded;
    /**
     * Null until startCollectors runs. Each call to startCollectors replaces the list with a new
     * one.
     */
    private List<SensorDataCollector> collectors;

    /**
     * One entry is appended per onSessionEvent, under lock. buildCountersEvent puts this same
     * array object into the event params, not a copy of it.
     */
    JSONArray pendingEvents;
    /**
     * Wall-clock millis of the latest startCollectors call, shared as the start time by every
     * collector it creates.
     */
    long startTime = 0L;
    /**
     * Guards the appends to pendingEvents and the enqueue of TrackerTask kind 0 in onPause, so the
     * two cannot interleave.
     */
    final Object lock = new Object();
    final AtomicInteger frameCount;
    final AtomicInteger workerQueueFullCount;
    final AtomicInteger reportCount;
    /**
     * Plain int bumped by incrementPageCount. It is the denominator of the ratio in
     * buildPerfEvent.
     */
    int pageCount;
    final AtomicInteger interactCount;
    final AtomicInteger queueFullCount;
    /**
     * Plain int bumped by onIdle and read by buildCountersEvent without locking.
     */
    int idleCount;
    /**
     * Holds per-step latency stats and frame cost stats. incrementPageCount resets it, so its
     * rates cover the current page only.
     */
    final PerformanceStats performanceStats;
    /**
     * Records frame sources (and one generated id at camera start) for the frame report, which is
     * built only when RPT_FRAME reporting is enabled.
     */
    final FrameHashCache frameHashCache;
    /**
     * Accumulates event info (sensor values, pictures, frame data) until buildReport calls
     * create() on it.
     */
    private final BaseInfoCollector eventReporter;
    /**
     * The one SensorMotionDetector whose motion listener is a TrackerTask; set by startCollectors.
     */
    SensorMotionDetector motionDetector;
    /**
     * Maps an error label to the capture cost last stored for it. reportPictureEvent uses it to
     * decide whether a repeated label is reported again.
     */
    private final Map<String, Float> labelValues;
    /**
     * Only activities with this activity's class name produce lifecycle events.
     */
    Activity mainActivity;

    public ReportTracker(Activity activity, ReportConfig config) {
        // The application context goes up to BaseProcessor, while mainActivity keeps the activity
        // itself for class-name matching.
        super(activity.getApplicationContext());
        mainActivity = activity;
        this.config = config;
        pictureRecords = new CopyOnWriteArrayList<>();
        pendingEvents = new JSONArray();
        labelValues = new HashMap<>();
        // An anonymous subclass that answers the three version queries by calling DeviceSdk and
        // LivenessSdk each time they are asked.
        eventReporter = new BaseInfoCollector(this.context, DeviceSdk.decode("O9USUNURUVERfN1UF5URWlETO9USUNURUVERfN1UF5URWlET"),
                LivenessSdk.getSDKVersion()) {
            @Override
            public String getNativeModelVersion() {
                return DeviceSdk.nativeModelVersion();
            }

            @Override
            public String getParamVersion() {
                return DeviceSdk.paramVersion();
            }

            @Override
            public String getSoVersion() {
                return LivenessSdk.getNativeVersion();
            }
        };
        // All counters and caches are assigned before initSdk, the first queued TrackerTask and
        // lifecycle registration, which come last in that order.
        frameCount = new AtomicInteger(0);
        workerQueueFullCount = new AtomicInteger(0);
        reportCount = new AtomicInteger(0);
        interactCount = new AtomicInteger(0);
        queueFullCount = new AtomicInteger(0);
        performanceStats = new PerformanceStats();
        frameHashCache = new FrameHashCache();
        initSdk();
        trackTask(new TrackerTask(this, 2));
        registerLifecycle();
    }

    // Static entry points invoked by the task classes.
    public static ReportData perfEventOf(ReportTracker tracker, JSONObject map) {
        return tracker.buildPerfEvent(map);
    }

    public static ReportData initEventOf(ReportTracker tracker) {
        return tracker.buildInitEvent();
    }

    public static ReportData stageValueEventOf(CaptureStats result, Float previousCost) {
        return buildStageValueEvent(result, previousCost);
    }

    public static ReportData messageEventOf(String message, DetectionStep step) {
        return buildMessageEvent(message, step);
    }

    public static ReportData labelEventOf(String label, Activity activity) {
        return buildLabelEvent(label, activity);
    }

    public static void reportBackgroundOf(ReportTracker tracker) {
        tracker.reportBackground();
    }

    public static ReportData countersEventOf(ReportTracker tracker) {
        return tracker.buildCountersEvent();
    }

    public static ReportData emptyEvent() {
        return buildEmptyEvent();
    }

    public static ReportData codeEventOf(ErrorCode code, ErrorCode detail) {
        return buildCodeEvent(code, detail);
    }

    public static ReportData configEvent() {
        return buildConfigEvent();
    }

    public static void unregisterLifecycleOf(ReportTracker tracker) {
        tracker.unregisterLifecycle();
    }

    public static ReportData stageEventOf(CaptureStats result) {
        return buildStageEvent(result);
    }

    public static ReportData jsonEventOf(ReportTracker tracker, String jsonStr) {
        return tracker.buildJsonEvent(jsonStr);
    }

    /**
     * Queues a MultiTask of kind 10 with the message and step. Unlike trackCode, no config is
     * passed to track.
     */
    public void trackStage(final String message, final DetectionStep step) {
        TelemetryReporter.getInstance().track(new MultiTask(10, message, step));
    }

    /**
     * Each entry holds one frame's capture and analyze cost. Any exception goes to reportError, so
     * onSessionEvent still goes on to reportPictureEvent.
     */
    public void saveEvent(final CaptureStats result) {
        try {
            synchronized (lock) {
                JSONObject item = new JSONObject();
                JsonUtils.putSafe(item, DeviceSdk.decode("==wYxxwY"), result.captureCostMillis);
                JsonUtils.putSafe(item, DeviceSdk.decode("==QbxxQc"), result.analyzeCostMillis);
                pendingEvents.put(item);
            }
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    /**
     * The parameters arrive as (detail, code) but are handed to MultiTask as (code, detail).
     */
    public void trackCode(final ErrorCode detail, final ErrorCode code) {
        TelemetryReporter.getInstance().track(new MultiTask(8, code, detail), config);
    }

    /**
     * Reads the current DetectionConfig from ConfigHolder into a JSONObject, then copies it into
     * the params map. One try block covers all the puts, so a throw keeps the keys already written
     * and drops the rest.
     */
    private static ReportData buildConfigEvent() {
        String eventName = String.valueOf(DeviceSdk.decode("=M3ZpZmbvN2XwBXYxM3ZpZmcvN2XwBXY"));
        HashMap attributes = new HashMap();
        DetectionConfig options = ConfigHolder.getConfig();
        JSONObject configData = new JSONObject();
        try {
            int camera = options.cameraType;
            // A camera type of 0 leaves the facing key out; 1 writes FRONT and 2 writes BACK.
            if (camera != 0) {
                String key = DeviceSdk.decode("==QZwlHVhJXZtF2YxxQZwlHVhJXZtF2Y");
                String facing;
                if (camera == 1) {
                    facing = "FRONT";
                } else {
                    if (camera != 2) {
                        throw null;
                    }

                    facing = "BACK";
                }
                configData.put(key, facing);
            }

            // org.json's put removes the key when the value is null, so a null queryId or
            // externalId is simply absent from the event.
            configData.put(DeviceSdk.decode("==AZJlnclVXcxxAZJlnclVXc"), options.queryId);
            configData.put(DeviceSdk.decode("=QWSlJXd0Fmbnl2cxQWSlJXd0Fmcnl2c"), options.detectionLevel);
            configData.put(DeviceSdk.decode("u9WazVHbjN2T0NWZ0VGZu9WczVHcjN2T0NWZ0VGZ"), options.actionTimeout);
            configData.put(DeviceSdk.decode("klkclNXdklkclNXd"), options.externalId);
            // Motion settings are serialised with their own toJson and added only when they are
            // present.
            if (options.motionSettings != null) {
                configData.put(DeviceSdk.decode("==wZpZmbvNUZnFWbJRXakVXYxxwZpZmcvNUZnFWcJRXckVXY"), options.motionSettings.toJson());
            }

            configData.put(DeviceSdk.decode("=UmepNVZyVHdjlGU0xWdzVmcxUmepNVZyVHdjlGU0xWdzVmc"), options.prepareTimeout);
            configData.put(DeviceSdk.decode("==Ad19WZtlGVu9Wa0NWYxxAd19WZtlGVu9Wc0NWY"), options.detectTimeout);
            configData.put(DeviceSdk.decode("0V3bl1WaUJXYl5EduFGdzlGZ0V3cl1WcUJXYl5EduFGdzlGZ"), options.retryLimit);
            configData.put(DeviceSdk.decode("==Ad19WZtlGV05WZsl2cxxAd19WZtlGV05WZsl2c"), options.resultTimeout);
            configData.put(DeviceSdk.decode("zRmbvNWZT9WZklmVkJ3bjVmU4FWbzRmcvNWZT9WZklmVkJ3cjVmU4FWc"), options.maxRecordSeconds);
            configData.put(DeviceSdk.decode("lBXeUN3cl5WZ2lGblBXeUN3cl5WZ2lGc"), options.livenessType);
            configData.put(DeviceSdk.decode("zRmbvNWZTxGbp1UZyFGclJHczRmcvNWZTxGcp1UZyFGclJHc"), options.minRecordSeconds);
        } catch (Exception ignored) {
        }

        // Copies every key into a HashMap. If reading a key fails, that key is stored with a null
        // value instead of being dropped.
        try {
            HashMap configMap = new HashMap();
            Iterator<String> keys = configData.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = null;
                try {
                    value = configData.get(key);
                } catch (Exception ignored) {}
                configMap.put(key, value);
            }
            attributes.putAll(configMap);
        } catch (Exception ignored) {
        }

        ReportData event = new ReportData();
        event.name = eventName;
        event.params = attributes;
        // Every builder here marks its event as not immediate, except the counters and perf
        // events.
        event.immediate = false;
        return event;
    }

    /**
     * Pairs the lifecycle label with the activity's fully qualified class name.
     */
    private static ReportData buildLabelEvent(String label, Activity activity) {
        String eventName = String.valueOf(DeviceSdk.decode("==QZsNWej9VZmlGbflHdpZXa0NWYxxQZsNWej9VZmlGcflHdpZXc0NWY"));
        HashMap attributes = new HashMap();
        attributes.put("label", label);
        attributes.put(DeviceSdk.decode("==QZtFmbflHdpZXa0NWYxxQZtFmcflHdpZXc0NWY"), activity.getClass().getName());
        ReportData event = new ReportData();
        event.name = eventName;
        event.params = attributes;
        event.immediate = false;
        return event;
    }

    /**
     * Both ErrorCode objects are stored as they are, not as names or numbers.
     */
    private static ReportData buildCodeEvent(ErrorCode code, ErrorCode detail) {
        String eventName = String.valueOf(DeviceSdk.decode("kV2ZuFGaj9VZk92Yft2YhJGbsF2YflWdkV2ZuFGcj9VZk92Yft2YhJGcsF2YflWd"));
        HashMap attributes = new HashMap();
        attributes.put("code", code);
        attributes.put(DeviceSdk.decode("=UGZvNEdzFGbxUGZvNEdzFGc"), detail);
        ReportData event = new ReportData();
        event.name = eventName;
        event.params = attributes;
        event.immediate = false;
        return event;
    }

    private static ReportData buildMessageEvent(String message, DetectionStep step) {
        String eventName = String.valueOf(DeviceSdk.decode("==AZldmbhh2YfdWam52bj9VZzBXasxWZxxAZldmchh2YfdWcm52cj9VZzBXcsxWZ"));
        HashMap attributes = new HashMap();
        attributes.put("message", message);
        attributes.put("stage", step);
        ReportData event = new ReportData();
        event.name = eventName;
        event.params = attributes;
        event.immediate = false;
        return event;
    }

    /**
     * Parses jsonStr and flattens its top-level keys into the params. For example, "{\"a\":1}"
     * gives params {a=1}. A parse failure goes to reportError and the method returns null to the
     * task that asked for it.
     */
    private ReportData buildJsonEvent(String jsonStr) {
        try {
            String eventName = String.valueOf(DeviceSdk.decode("=M3ZpZmbvN2XlZXa0FmbxM3ZpZmcvN2XlZXc0Fmc"));
            HashMap attributes = new HashMap();
            JSONObject jsonObj = new JSONObject(jsonStr);
            try {
                HashMap configMap = new HashMap();
                Iterator<String> keys = jsonObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = null;
                    try {
                        value = jsonObj.get(key);
                    } catch (Exception ignored) {}
                    configMap.put(key, value);
                }
                attributes.putAll(configMap);
            } catch (Exception ignored) {
            }

            ReportData event = new ReportData();
            event.name = eventName;
            event.params = attributes;
            event.immediate = false;
            return event;
        } catch (Exception e) {
            reportError(e);
            return null;
        }
    }

    /**
     * Picks the code parameter. A successful check gives SUCCESS, and resultCode -1 gives one
     * fixed name. Any other failure gives a name that embeds Build.CPU_ABI on non-debug builds, or
     * a different fixed name on debug builds.
     */
    private static ReportData buildCostEvent(int costMillis, boolean ok, int resultCode) {
        String eventName = String.valueOf(LivenessEvent.device_support_check_finished);
        HashMap attributes = new HashMap();
        attributes.put("cost_in_milli_seconds", costMillis);
        String errorName;
        if (ok) {
            errorName = "SUCCESS";
        } else {
            if (resultCode == -1) {
                errorName = DeviceSdk.decode("S9kUSV0XFx0ROF0XBJVRNF0QS9kUSV0XFx0ROF0XBJVRNF0Q");
            } else {
                if (!DeviceSdk.isDebugBuild()) {
                    String cpuAbi = Build.CPU_ABI;
                    errorName = DeviceSdk.decode("oUETCF0UJR0XJ5kSoUETCF0UJR0XJ5kS") + cpuAbi + DeviceSdk.decode("==QKxxQK");
                } else {
                    errorName = DeviceSdk.decode("=I1TSJVRf9kROl0XBJVRNF0QxI1TSJVRf9kROl0XBJVRNF0Q");
                }
            }
        }
        attributes.put("code", errorName);
        ReportData event = new ReportData();
        event.name = eventName;
        event.params = attributes;
        event.immediate = false;
        return event;
    }

    /**
     * The event carries its name and an empty params map.
     */
    private static ReportData buildEmptyEvent() {
        String eventName = String.valueOf(DeviceSdk.decode("kVmcld2ZpJHdfJ3bz5WZz9lbvlGdhJXZsV2YjF2X0NXYm9VZ29WbkVmcld2ZpJHdfJ3cz5WZz9lcvlGdhJXZsV2YjF2X0NXYm9VZ29Wc"));
        HashMap attributes = new HashMap();
        ReportData event = new ReportData();
        event.name = eventName;
        event.params = attributes;
        event.immediate = false;
        return event;
    }

    /**
     * Reports a label again together with the stored previous cost and the new cost read from
     * extraInfo. reportPictureEvent queues this only after checking that extraInfo is non-null.
     */
    private static ReportData buildStageValueEvent(CaptureStats result, Float previousCost) {
        String eventName = String.valueOf(DeviceSdk.decode("==AZldmbhh2YfV2Zh1WafRnblZXZfxWZk9WbxxAZldmchh2YfV2Zh1WcfRnclZXZfxWZk9Wc"));
        HashMap attributes = new HashMap();
        attributes.put("label", result.errorName);
        attributes.put(DeviceSdk.decode("lJ3bjN3Xkx2blJ3cjN3Xkx2c"), previousCost);
        attributes.put(DeviceSdk.decode("lJ3bjN3X3VmblJ3cjN3X3Vmc"), result.extraInfo.captureCostMillis);
        attributes.put("stage", result.initStep.name());
        ReportData event = new ReportData();
        event.name = eventName;
        event.params = attributes;
        event.immediate = false;
        return event;
    }

    /**
     * Used the first time a label is seen: -1 stands in the previous-cost slot, and the current
     * cost comes from the stats themselves rather than from extraInfo.
     */
    private static ReportData buildStageEvent(CaptureStats result) {
        String eventName = String.valueOf(DeviceSdk.decode("==AZldmbhh2YfV2Zh1WafRnblZXZfxWZk9WbxxAZldmchh2YfV2Zh1WcfRnclZXZfxWZk9Wc"));
        HashMap attributes = new HashMap();
        attributes.put("label", result.errorName);
        attributes.put(DeviceSdk.decode("lJ3bjN3Xkx2blJ3cjN3Xkx2c"), -1);
        // captureCostMillis holds the frame's capture cost (CaptureImage.recordStats), also without
        // a face.
        attributes.put(DeviceSdk.decode("lJ3bjN3X3VmblJ3cjN3X3Vmc"), (float) result.captureCostMillis);
        attributes.put("stage", result.initStep.name());
        ReportData event = new ReportData();
        event.name = eventName;
        event.params = attributes;
        event.immediate = false;
        return event;
    }

    /**
     * Queues without a config, unlike trackCode and trackAuth.
     */
    private void trackTask(final Task task) {
        TelemetryReporter.getInstance().track(task);
    }

    /**
     * The key equals the event name. If initSdk failed, the value is null, which HashMap accepts.
     */
    private ReportData buildInitEvent() {
        String eventName = String.valueOf(DeviceSdk.decode("vZmbp91azlmcvZmcp91czlmc"));
        HashMap attributes = new HashMap();
        attributes.put(DeviceSdk.decode("vZmbp91azlmcvZmcp91czlmc"), sdkInfo);
        ReportData event = new ReportData();
        event.name = eventName;
        event.params = attributes;
        event.immediate = false;
        return event;
    }

    /**
     * Snapshots the counters and sends them immediately. The atomics are read once each at build
     * time, while pendingEvents goes in by reference.
     */
    private ReportData buildCountersEvent() {
        String eventName = String.valueOf(DeviceSdk.decode("==wcslWY0VGZfV2YuFWby9mZyVGcxxwcslWY0VGZfV2YuFWcy9mZyVGc"));
        HashMap attributes = new HashMap();
        attributes.put(DeviceSdk.decode("==Adz92YxxAdz92Y"), pendingEvents);
        attributes.put(DeviceSdk.decode("=MXZtlGdfRXahd3XkFWZyhGdfxWZk9WbxMXZtlGdfRXchd3XkFWZyhGdfxWZk9Wc"),
                interactCount.get());
        attributes.put(DeviceSdk.decode("==wcl1Wa09FdpF2dfRWYlJHa091czV2YvJHclJHcxxwcl1Wc09FdpF2dfRWYlJHc091czV2YvJHclJHc"),
                workerQueueFullCount.get());
        attributes.put(DeviceSdk.decode("=Qnb192YfVWbhJnZfRWZ0NWZ0VGZxQnc192YfVWchJnZfRWZ0NWZ0VGZ"),
                reportCount.get());
        attributes.put(DeviceSdk.decode("==AduV3bj9VZtFmcm91czV2YvJHclJHcxxAduV3cj9VZtFmcm91czV2YvJHclJHc"),
                frameCount.get());
        attributes.put(DeviceSdk.decode("05WdvN2Xl1WYyZ2XrNWYixGbhN2XhJXZtF2Y05WdvN2Xl1WYyZ2XrNWYixGchN2XhJXZtF2Y"),
                pageCount);
        attributes.put(DeviceSdk.decode("=Qnb192YfVWbhJnZfFmcl1WYj9FZyF2YzlGZxQnc192YfVWchJnZfFmcl1WYj9FZyF2YzlGZ"),
                idleCount);
        attributes.put(DeviceSdk.decode("05WdvN2Xl1WYyZ2XzNXZj9mcwVmcw9FZyF2YzlGZ05WdvN2Xl1WYyZ2XzNXZj9mcwVmcw9FZyF2YzlGZ"),
                queueFullCount);
        ReportData event = new ReportData();
        event.name = eventName;
        event.params = attributes;
        event.immediate = true;
        return event;
    }

    /**
     * Creates a fresh collector list on every call. All collectors share one start timestamp, and
     * two extra timestamps bracket the setup so its duration can be derived.
     */
    private void startCollectors() {
        long start = System.currentTimeMillis();
        startTime = start;
        collectors = new ArrayList<>();
        collectors.add(new SensorListener(context, 5, DeviceSdk.decode("=QHanlGbxQHcnlGc"), start));
        collectors.add(new SensorListener(context, 6, DeviceSdk.decode("=Umc1N3clJHcxUmc1N3clJHc"), start));
        collectors.add(new SensorListener(context, 8, DeviceSdk.decode("5RXatlGevJHc5RXctlGevJHc"), start));
        collectors.add(new SensorListener(context, 12, DeviceSdk.decode("=kHdpRWatVHaxkHdpRWctVHc"), start));
        collectors.add(new AccelerometerMonitor(context, start));
        motionDetector = new SensorMotionDetector(context, 10, DeviceSdk.decode("u9Wa0FmclxWZjNWYu9Wc0FmclxWZjNWY"), start);
        // Motion events from this detector are routed to a TrackerTask of kind 1.
        motionDetector.setMotionListener(new TrackerTask(this, 1));
        collectors.add(motionDetector);
        collectors.add(new SensorMotionDetector(context, 4, DeviceSdk.decode("lB3bjN3byl3ZlB3cjN3cyl3Z"), start));
        eventReporter.addEventInfo(DeviceSdk.decode("==ActFGdzVWbpR3XoN2bwV2Xy92cuV2cxxActFGdzVWcpR3XoN2cwV2Xy92cuV2c"), startTime);
        // Records each collector's starting values under a key ending in its label. Only
        // SensorMotionDetector instances need an explicit startSampling call.
        for (SensorDataCollector collector : collectors) {
            eventReporter.addEventInfo(DeviceSdk.decode("f9mZul2Xy92cuV2cf9mZul2Xy92cuV2c") + collector.label, collector.getValues());
            if (collector instanceof SensorMotionDetector) {
                ((SensorMotionDetector) collector).startSampling();
            }
        }
        eventReporter.addEventInfo(DeviceSdk.decode("==ActFGdzVWbpR3XkVGdyFGdz91clVHbhZ3Xy92cuV2cxxActFGdzVWcpR3XkVGdyFGdz91clVHchZ3Xy92cuV2c"), System.currentTimeMillis());
    }

    private void endCollectors() {
        // The flag is set before any work is done. Later calls return at once, even if this first
        // call stopped early because collectors was null or a collector threw.
        if (collectorsEnded) {
            return;
        }
        collectorsEnded = true;

        try {
            if (collectors == null) {
                return;
            }
            // Each motion detector stops sampling before its values are read, so the recorded end
            // values match the stopped state.
            for (SensorDataCollector collector : collectors) {
                if (collector instanceof SensorMotionDetector) {
                    ((SensorMotionDetector) collector).stopSampling();
                }

                eventReporter.addEventInfo(DeviceSdk.decode("=81clVHbhZ3Xy92cuV2cx81clVHchZ3Xy92cuV2c") + collector.label, collector.getValues());
            }
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    /**
     * Builds the device info once at construction. The DeviceHelper is created with false as its
     * second argument.
     */
    private void initSdk() {
        try {
            DeviceInfoCollector collector = new DeviceInfoCollector(context, DeviceSdk.decode("PZkTJ91STlkUfN1UF5URWlETPZkTJ91STlkUfN1UF5URWlET"), DeviceSdk.decode("w4SMw4SM"));
            collector.helper = new DeviceHelper(context, false);
            sdkInfo = collector.create();
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    /**
     * Queues StepTask kind 4 first, then MultiTask kind 6 with the session id fetched at this
     * moment.
     */
    private void reportInit() {
        trackTask(new StepTask(4));
        String sessionId = DeviceSdk.fetchSessionId();
        trackTask(new MultiTask(6, this, sessionId));
    }

    private void reportBackground() {
        trackTask(new StepTask(3));
    }

    /**
     * Casts the stored context to Application. If that cast or the registration throws, the error
     * is reported and lifecycle events are not tracked.
     */
    private void registerLifecycle() {
        try {
            ((Application) context).registerActivityLifecycleCallbacks(this);
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    private void unregisterLifecycle() {
        try {
            ((Application) context).unregisterActivityLifecycleCallbacks(this);
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    /**
     * Skips the write if either argument is null. In reportPictureEvent the path is the error
     * label.
     */
    private void writeBytes(byte[] data, String path) {
        if (data == null) return;
        if (path == null) return;
        DeviceSdk.saveBytes(data, path);
    }

    /**
     * Adds the frame report only when RPT_FRAME reporting is enabled; otherwise eventReporter gets
     * no frame entry.
     */
    private void reportFrames() {
        try {
            if (DeviceSdk.isFrameReportEnabled(ActionType.RPT_FRAME.name())) {
                JSONObject frameMap = frameHashCache.buildReport();
                eventReporter.addEventInfo(DeviceSdk.decode("==AdsV3clJ3X0BncxxAdsV3clJ3X0Bnc"), frameMap);
            }
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    /**
     * Rebuilds a new JSONArray from all records on each call. Failures while adding it and
     * failures while building it are reported separately.
     */
    private void flushPictures() {
        try {
            if (pictureRecords != null && !pictureRecords.isEmpty()) {
                JSONArray pictures = new JSONArray();
                for (int i = 0; i < pictureRecords.size(); i++) {
                    pictures.put(pictureRecords.get(i));
                }
                try {
                    eventReporter.addEventInfo(DeviceSdk.decode("==wZvx2Xu9Wa0NWYfR2MxxwZvx2Xu9Wc0NWYfR2M"), pictures);
                } catch (Exception ex) {
                    reportError(ex);
                }
            }
        } catch (Exception ex) {
            reportError(ex);
        }
    }

    /**
     * Pictures and frame timestamps are added before create() so they appear in the returned
     * snapshot. The sensor final values are added after create(), by endCollectors.
     */
    public JSONObject buildReport() {
        flushPictures();
        reportFrames();
        JSONObject json = eventReporter.create();
        endCollectors();
        try {
            // Copies a nested object from sdkInfo into the snapshot's info object. A missing key
            // or a null sdkInfo throws, which is reported, and the snapshot is returned without
            // that entry.
            JSONObject info = json.getJSONObject(DeviceSdk.decode("==wbm5Waxxwcm5Wc"));
            info.putOpt(DeviceSdk.decode("==wazlmcxxwczlmc"), sdkInfo.getJSONObject(DeviceSdk.decode("==wbm5Waxxwcm5Wc")).getJSONObject(DeviceSdk.decode("slWY0VGZslWY0VGZ")));
        } catch (Throwable throwable) {
            reportError(throwable);
        }
        return json;
    }

    /**
     * Collects per-step rates, overall rates, the share of pages without a report, and CPU, memory
     * and build details into one immediate event.
     */
    private ReportData buildPerfEvent(final JSONObject map) {
        ReportBuilder builder = new ReportBuilder(DeviceSdk.decode("zNWayRXZt9VZtlGduVnczNWcyRXZt9VZtlGduVnc"));
        ConcurrentHashMap<String, TimeStats> statsByStep = performanceStats.getStatsMap();
        for (String step : statsByStep.keySet()) {
            TimeStats stats = statsByStep.get(step);
            if (stats != null) {
                // Locale.ENGLISH keeps the lowercase step name independent of the device locale.
                // For example, a step named LIVENESS gives a key starting with "liveness".
                String nameKey = step.toLowerCase(Locale.ENGLISH) + DeviceSdk.decode("0N3bj91Z2F2XldWY0N3X0N3cj91Z2F2XldWY0N3X");
                builder.put(Math.round(stats.fps), nameKey);
            }
        }

        String fpsKey = DeviceSdk.decode("=Q3cvN2XnZXYfN3clJHct92YxQ3cvN2XnZXYfN3clJHct92Y");
        builder.put(Math.round(performanceStats.getFpsCounter().fps), fpsKey);

        String avgFpsKey = DeviceSdk.decode("==AbhZnclRnbp91Z2F2XrNWYixGbhN2XhJXZtF2YxxAchZnclRncp91Z2F2XrNWYixGchN2XhJXZtF2Y");
        builder.put(Math.round(performanceStats.getLatencyStats().fps), avgFpsKey);

        int reported = reportCount.get();
        String ratioKey = DeviceSdk.decode("lRXYy9Fdz9GbfVWbhJnZlRXYy9Fdz9GcfVWchJnZ");
        // Worked example: pageCount 4 with 1 report gives (4 - 1) / 4 = 0.75. This is float
        // division, so a pageCount of 0 gives NaN or infinity rather than an exception.
        builder.put((float) (pageCount - reported) / pageCount, ratioKey);

        try {
            String cpuKey = DeviceSdk.decode("yVmYtVnbfVmcvN2X1B3YyVmYtVncfVmcvN2X1B3Y");
            builder.put(DeviceHelper.getCpuUsage(), cpuKey);

            String memKey = DeviceSdk.decode("=UmepN3XsFGdvR3X5J3btVWbxUmepN3XsFGdvR3X5J3ctVWc");
            long value = -1L;
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memInfo);
                // totalMem is in bytes, so this stores kilobytes. For example, 4294967296 bytes
                // becomes 4194304. It stays -1 if the lookup throws.
                value = memInfo.totalMem / 1024L;
            } catch (Exception ignored) {
            }
            builder.put(value, memKey);
            String sdkKey = DeviceSdk.decode("==gbvl2cyVmdfN3bxxgcvl2cyVmdfN3c");
            builder.put(Build.VERSION.SDK_INT, sdkKey);
            String hardwareKey = DeviceSdk.decode("=UHcDRmbBRmbhJnYxUHcDRmcBRmchJnY");
            String hardware = Build.BRAND + DeviceSdk.decode("==QLxxQL") + Build.HARDWARE;
            builder.put(hardware, hardwareKey);
            String abiKey = DeviceSdk.decode("pJWYpJWY");
            builder.put(Build.CPU_ABI, abiKey);

            // The caller's frame map is merged only when RPT_FRAME reporting is enabled, with one
            // key removed from it first.
            if (DeviceSdk.isFrameReportEnabled(ActionType.RPT_FRAME.name())) {
                if (map != null) {
                    map.remove(DeviceSdk.decode("5FmcyF2X0Bnc5FmcyF2X0Bnc"));
                }
                builder.putAll(map);
            }
        } catch (Exception ignored) {
        }

        // Any exception from the CPU lookup onward drops the remaining fields, but the event is
        // still built and sent immediately.
        builder.immediate = true;
        return builder.build();
    }

    /**
     * Stores the per-frame JSON with its capture time, then handles the error label. The first
     * time a label appears, it queues a DeferredTask and writes the log picture. Later it reports
     * again only if the stored cost is lower than extraInfo's cost.
     */
    private void reportPictureEvent(CaptureImage image, CaptureStats result) {
        if (result.rawJson != null) {
            JSONObject itemJson = result.rawJson.optJSONObject(DeviceSdk.decode("vZmbJdWdiVGZvZmcJdWdiVGZ"));
            if (itemJson != null) {
                try {
                    itemJson.put(DeviceSdk.decode("==AdxxAd"), image.captureTime);
                    pictureRecords.add(itemJson);
                } catch (Exception ex) {
                    reportError(ex);
                }
            }
            // Example: label X stored at 120 and a new extraInfo cost of 150 queues MultiTask kind
            // 11 and writes the picture. A new cost of 100 returns early and keeps 120.
            if (result.showTips && !TextUtils.isEmpty(result.errorName)) {
                if (labelValues.containsKey(result.errorName)) {
                    Float previous = labelValues.get(result.errorName);

                    if (previous != null && result.extraInfo != null && previous < result.extraInfo.captureCostMillis) {
                        TelemetryReporter.getInstance().track(new MultiTask(11, result, previous));
                        writeBytes(image.encode(PictureType.LOG_PICTURE), result.errorName);
                    } else {
                        return;
                    }
                } else {
                    TelemetryReporter.getInstance().track(new DeferredTask(result, 1));
                    writeBytes(image.encode(PictureType.LOG_PICTURE), result.errorName);
                }
                // The stored value is the image's own capture cost, not the extraInfo cost used in
                // the comparison above.
                labelValues.put(result.errorName, (float) image.captureCostMillis);
            }
        }
    }

    private void onMainActivityEvent(Activity activity, String eventName) {
        // The match is by class name, so another instance of the main activity's class also
        // passes.
        if (TextUtils.equals(activity.getClass().getName(), mainActivity.getClass().getName())) {
            TelemetryReporter.getInstance().track(new MultiTask(7, eventName, activity));
        }
    }

    /**
     * Counts the report, records the step latency, then appends the cost entry before handling
     * pictures and labels.
     */
    public void onSessionEvent(CaptureImage image) {
        CaptureStats result = image.getStats();
        reportCount.incrementAndGet();
        performanceStats.recordStateLatency(result.initStep, result.analyzeCostMillis);
        saveEvent(result);
        reportPictureEvent(image, result);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        onMainActivityEvent(activity, DeviceSdk.decode("=QWZtV3clJVe0lmdpR3YB52bxQWZtV3clJVe0lmdpR3YB52c"));
    }

    @Override
    public void onActivityPaused(Activity activity) {
        onMainActivityEvent(activity, DeviceSdk.decode("==AZlNXdhBVe0lmdpR3YB52bxxAZlNXdhBVe0lmdpR3YB52c"));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        onMainActivityEvent(activity, DeviceSdk.decode("=QWZ0FWZyNUe0lmdpR3YB52bxQWZ0FWZyNUe0lmdpR3YB52c"));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        onMainActivityEvent(activity, DeviceSdk.decode("==AZll3byR3clRUe0lmdpR3YB52bxxAZll3cyR3clRUe0lmdpR3YB52c"));
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        onMainActivityEvent(activity, DeviceSdk.decode("lRXY0NVZj5WY0NnbJVmdhNVe0lmdpR3YB52blRXY0NVZj5WY0NncJVmdhNVe0lmdpR3YB52c"));
    }

    @Override
    public void onActivityStarted(Activity activity) {
        onMainActivityEvent(activity, DeviceSdk.decode("=QWZ0JXY0NVe0lmdpR3YB52bxQWZ0JXY0NVe0lmdpR3YB52c"));
    }

    @Override
    public void onActivityStopped(Activity activity) {
        onMainActivityEvent(activity, DeviceSdk.decode("=QWZwB3b0NVe0lmdpR3YB52bxQWZwB3c0NVe0lmdpR3YB52c"));
    }

    /**
     * Atomic, so it may be called from any thread.
     */
    public void incrementInteractCount() {
        interactCount.incrementAndGet();
    }

    public void onBackground() {
        TelemetryReporter.getInstance().track(DeviceSdk.decode("==AZlRnchR3cfRXaul2XlZXa0FmbxxAZlRnchR3cfRXcul2XlZXc0Fmc"));
    }

    public void onCollectStarted() {
        TelemetryReporter.getInstance().track(DeviceSdk.decode("==AZlV2YjV3cfd3bsZ2Xu9Wa0NWZ0VGZxxAZlV2YjV3cfd3csZ2Xu9Wc0NWZ0VGZ"));
    }

    public void onWorkerQueueFull() {
        workerQueueFullCount.incrementAndGet();
    }

    public void onQueueFull() {
        queueFullCount.incrementAndGet();
    }

    /**
     * Resets the performance stats on each new page, so the rates in buildPerfEvent cover the
     * current page only.
     */
    public void incrementPageCount() {
        pageCount++;
        performanceStats.resetStats();
    }

    public void onIdle() {
        idleCount++;
    }

    /**
     * Starts the sensors first, then seeds the frame cache with a generated id before queuing the
     * camera-started event.
     */
    public void onCameraStarted() {
        startCollectors();
        frameHashCache.recordFrame(DeviceSdk.generateId());
        TelemetryReporter.getInstance().track(DeviceSdk.decode("=QWZ0JXY0N3XyV2ay92dfJ3b0NWZ0VGZxQWZ0JXY0N3XyV2cy92dfJ3c0NWZ0VGZ"));
    }

    /**
     * Camera readiness takes the same path as a pause.
     */
    public void onCameraReady() {
        onPause();
    }

    /**
     * The frame report is null when RPT_FRAME reporting is disabled. It goes out with MultiTask
     * kind 9 before TrackerTask kind 0 is queued under lock.
     */
    public void onPause() {
        JSONObject jsonData = null;
        if (DeviceSdk.isFrameReportEnabled(ActionType.RPT_FRAME.name())) {
            jsonData = frameHashCache.buildReport();
        }

        trackTask(new MultiTask(9, this, jsonData));

        synchronized (lock) {
            trackTask(new TrackerTask(this, 0));
        }
    }

    /**
     * A frame's source is recorded only when RPT_FRAME reporting is enabled, but every frame
     * updates the stats and the frame count.
     */
    public void onFrameReport(CaptureImage image) {
        if (DeviceSdk.isFrameReportEnabled(ActionType.RPT_FRAME.name())) {
            frameHashCache.recordFrame(image.source);
        }

        performanceStats.recordFrame(image.captureCostMillis);

        frameCount.incrementAndGet();
    }

    @Override
    public void release() {
        // The init and session collectors are queued before the collectors are released.
        reportInit();

        // Saves the frame cache before the collectors are released.
        frameHashCache.saveAsync();

        if (collectors != null && !collectors.isEmpty()) {
            for (SensorDataCollector collector : collectors) {
                collector.release();
            }
        }

        // Runs TaskRunner kind 5 on the main looper 500 ms after release.
        new Handler(Looper.getMainLooper()).postDelayed(new TaskRunner(5, this), 500L);

        Context context = this.context;
        if (context != null) {
            // Uploads receive a copy of the config, not the config object this tracker keeps, and
            // are skipped when there is no context.
            UploadEvents.submitUploads(context.getApplicationContext(), ReportConfig.copy(this.config));
        }
        super.release();
    }

    /**
     * The lambda builds the cost event only when the task runs, using the argument values captured
     * at this call.
     */
    public void trackAuth(final boolean isLoaded, final int code, final int costMillis) {
        TelemetryReporter.getInstance().track(() -> buildCostEvent(costMillis, isLoaded, code), this.config);
    }
}
