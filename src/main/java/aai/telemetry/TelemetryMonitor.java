/*
 * Adds event capture on top of TelemetryBase. track wraps a Task in a BackgroundTask on a
 * single-thread scheduler, while trackSync builds the report, merges session and user attributes
 * into JSON, passes it through the native call and saves the bytes as an event file before asking
 * for an upload. Crash capture swaps the default uncaught-exception handler for a
 * CrashReportHandler and keeps the previous one so installCrashHandler can put it back.
 * First-shown times per page live in the session under its lock, so later calls for a page that
 * already has a time do not track it again.
 */
package aai.telemetry;

import tasks.BackgroundTask;

import dispatch.ThreadTask;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

import storage.EventDataType;
import report.ReportData;
import report.ReportConfig;
import report.Task;
import imaging.JsonUtils;

public abstract class TelemetryMonitor extends TelemetryBase {

    /**
     * Single thread, so tasks submitted by track run one after another in submission order.
     */
    ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    /**
     * Static, so the flag is shared by every monitor instance; being private, it is read and
     * written only through the two static accessors.
     */
    private static boolean crashReported;
    private ai.advance.event.ExceptionHandlerHolder crashHandlerHolder;

    public abstract boolean isCrashSwitchOpened();

    /**
     * Returns the value passed in, so a caller can set the flag and test it in one expression.
     */
    public static boolean setCrashReported(boolean reported) {
        crashReported = reported;
        return reported;
    }

    public TelemetryMonitor(Context ctx) {
        super(ctx);
    }

    /**
     * Does nothing when the monitor is closed or the crash switch is off. The crash event is
     * written synchronously, not through the scheduler, so the file exists before any upload
     * starts; on the main thread a ThreadTask on a new thread takes the file, elsewhere uploadFile
     * runs inline.
     */
    public static void trackCrashAndUpload(final TelemetryMonitor self, final String stack, ReportConfig session) {
        if(!self.shouldCloseMonitor()){
            try {
                if (!self.isCrashSwitchOpened())
                    return;
                final File file = self.trackSync(new StackEvent(stack, 0), session);
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    (new Thread(new ThreadTask(27, self, file))).start();
                } else {
                    self.uploadFile(file);
                }
            } catch (Exception ignored) {}
        }
    }

    /**
     * Renders the full printStackTrace text, causes included; a null th or any failure while
     * printing yields null, because the exception is caught.
     */
    public static String getStack(Throwable th){
        String result = null;

        try(final StringWriter w = new StringWriter(); final PrintWriter pw = new PrintWriter(w)){
            th.printStackTrace(pw);
            result = w.toString();
        }catch (Exception ignored) {}
        return result;
    }

    /**
     * Returns null for null data or on any failure; otherwise writes the bytes to a new file in
     * the MIXED_EVENT directory under the app files dir, creating that directory when missing.
     */
    public static File saveEventFile(String eventName, byte[] data, Context ctx) {
        if (data == null) return null;
        try {
            // The English locale keeps the prefix the same whatever the device locale; a null name
            // throws here and the catch returns null.
            eventName = eventName.toLowerCase(Locale.ENGLISH);
            // Millisecond timestamp plus a unique part, e.g. "sdk_crashed_1700000000000_123.evt",
            // so two events of one name in the same millisecond keep two files.
            String fileName = eventName + "_" + System.currentTimeMillis() + "_";
            File dir = new File(ctx.getFilesDir(), EventDataType.MIXED_EVENT.directory);
            if (!dir.exists()) dir.mkdirs();
            // createTempFile requires a prefix of at least three characters, which the underscore
            // and timestamp always supply.
            File file = File.createTempFile(fileName, EventDataType.MIXED_EVENT.fileSuffix, dir);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(data);
            } finally {
                // Closing in finally releases the stream even when the write fails; that exception
                // still reaches the outer catch, which returns null.
                fos.close();
            }
            return file;
        } catch (Exception e){
            return null;
        }
    }

    public static boolean isCrashReported() {
        return crashReported;
    }

    /**
     * Puts back the handler that enableCrashCapture saved, undoing its replacement; with no saved
     * holder nothing changes.
     */
    public void installCrashHandler() {
        if (shouldCloseMonitor() || !isCrashSwitchOpened()) {
            return;
        }

        ai.advance.event.ExceptionHandlerHolder holder = this.crashHandlerHolder;
        if (holder != null){
            Thread.setDefaultUncaughtExceptionHandler(holder.defaultHandler);
        }
    }

    @Override
    public void enableCrashCapture() {
        if (shouldCloseMonitor() || !isCrashSwitchOpened()) {
            return;
        }

        // The previous default handler is saved on the holder before the new one is installed,
        // which is what installCrashHandler restores.
        MonitorHolder holder = new MonitorHolder(this);
        this.crashHandlerHolder = holder;
        holder.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new ai.advance.event.CrashReportHandler(holder));
    }

    public void trackFirstTimeShown(String page) {
        trackFirstTimeShown(page, getCurrentSession());
    }

    /**
     * Stores the first time a page is shown in the session and tracks the page only when no time
     * was stored yet; an upload is forced on every call, first time or not. session must be
     * non-null.
     */
    public void trackFirstTimeShown(String page, ReportConfig session) {
        if(shouldCloseMonitor()){
            return;
        }
        if(page == null){
            return;
        }
        Long firstTime;
        synchronized (session.firstShownLock) {
            firstTime = (Long)session.firstShownTimes.get(page);
        }
        if (firstTime == null) {
            // The key is checked again under the lock because another thread may have stored it
            // between the two synchronized blocks.
            synchronized (session.firstShownLock) {
                if (!session.firstShownTimes.containsKey(page)) {
                    session.firstShownTimes.put(page, System.currentTimeMillis());
                }
            }
            // Goes through track(String, ReportConfig), so the page becomes a kind 2 StackEvent
            // whose event name is the page itself.
            track(page, session);
        }
        uploadIfNeeded(true);
    }

    public Long getFirstTimeEventTimestamp(String page) {
        return getFirstTimeEventTimestamp(page, getCurrentSession());
    }

    /**
     * Returns null for a null page or for a page not yet shown in this session.
     */
    public Long getFirstTimeEventTimestamp(String page, ReportConfig session) {
        if (page == null) {
            return null;
        }
        synchronized (session.firstShownLock) {
            return (Long) session.firstShownTimes.get(page);
        }
    }

    /**
     * Runs on the caller's thread and returns null for a null report or a null session. Any
     * failure after the report is built is swallowed so the upload request still runs; a failure
     * in buildReport itself is reported through warning.
     */
    public File trackSync(Task event, ReportConfig session) {
        if (shouldCloseMonitor()) {
            return null;
        }
        File result = null;
        try {
            ReportData eventData = event.buildReport();
            if (eventData == null) {
                JsonUtils.log("eventData is null，不存储本次神策埋点");
                return null;
            }
            if(session == null){
                return null;
            }
            try {
                String eventName = eventData.name;
                JSONObject props = buildEventJson(eventData, session);

                Map userAttrs;
                // A copy is taken under the lock, so the loop below never sees another thread's
                // change to the map.
                synchronized (session.attributesLock) {
                    userAttrs = new HashMap(session.attributes);
                }
                // User attributes are added after buildEventJson's fields, so on a shared key the
                // attribute is put last.
                for (String key : (Set<String>) userAttrs.keySet()) {
                    JsonUtils.put(props, key, userAttrs.get(key));
                }

                String jsonStr = props.toString();
                byte[] blockData = null;
                int seed = TelemetryConstants.defaultValue;
                // If the native library did not load, blockData stays null and saveEventFile
                // stores nothing, so the event is dropped while the upload request still goes out.
                if (AAITelemetryJNI.loaded){
                    blockData = AAITelemetryJNI.O0OO0oOo0o00000(jsonStr, System.currentTimeMillis());

                }
                result = saveEventFile(eventName.toLowerCase(Locale.ENGLISH), blockData, getApplicationContext());
            } catch (Exception ignored) {}
            // StackEvent and EventFactory always set immediate to false, so for them this submits
            // an upload only when none is marked running.
            uploadIfNeeded(eventData.immediate);
        } catch (Exception e) {
            warning(e, session);
        }
        return result;
    }

    public void track(Task event) {
        track(event, getCurrentSession());
    }

    /**
     * Queues the work on the single-thread scheduler and always returns null; no file is handed
     * back to the caller.
     */
    public File track(Task event, ReportConfig session){
        if (shouldCloseMonitor()) {
            return null;
        }
        final BackgroundTask task = new BackgroundTask(this, event, session, 8);
        scheduler.submit(task);
        return null;
    }

    public void warning(Throwable th) {
        warning(th, getCurrentSession());
    }

    /**
     * Reports th as an exception_handled event carrying its stack text, which is null when
     * getStack fails.
     */
    public void warning(Throwable th, ReportConfig session) {
        if (shouldCloseMonitor()) {
            return;
        }
        try {
            String stack = getStack(th);
            track(new StackEvent(stack, 1), session);
        } catch (Exception e) {
        }
    }

    public void track(String eventName) {
        track(eventName, getCurrentSession());
    }

    public void track(String eventName, ReportConfig session) {
        track(new StackEvent(eventName, 2), session);
    }

    /**
     * This overload passes kind 0 and the one with an explicit session passes 1; EventFactory
     * builds the same report for both.
     */
    public void track(String eventName, Map<String, Object> attributes) {
        EventFactory task = new EventFactory(eventName, attributes, 0);
        track(task, getCurrentSession());
    }

    public void track(String eventName, Map<String, Object> attributes, ReportConfig session) {
        EventFactory task = new EventFactory(eventName, attributes, 1);
        track(task, session);
    }

    /**
     * Returns an empty object when closed. relative_time_in_milli_seconds is the time since
     * session.startTime, or 0 when that is unset; a startTime 1000 ms before now gives 1000. The
     * detection time is added only when detectionStartTime is set, and params are copied by key
     * string after the fixed fields.
     */
    public final JSONObject buildEventJson(ReportData eventData, ReportConfig session) {
        JSONObject json = new JSONObject();
        if (shouldCloseMonitor()) {
            return json;
        }
        JsonUtils.put(json, "relative_time_in_milli_seconds", (session.startTime == null ? 0L : System.currentTimeMillis()- session.startTime));
        if (session.detectionStartTime != null) {
            JsonUtils.put(json,"relative_detection_time_in_milli_seconds",System.currentTimeMillis()- session.detectionStartTime);
        }
        JsonUtils.put(json, "event_name", eventData.name);
        JsonUtils.put(json,"session_id", session.id);
        Map props = eventData.params;
        // A null params map leaves only the fixed fields.
        if (props == null)
            return json;
        for (Object key : props.keySet()) {
            JsonUtils.put(json, key.toString(), props.get(key));
        }
        return json;
    }

}
