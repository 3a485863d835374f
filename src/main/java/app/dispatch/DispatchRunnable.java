/*
 * A single Runnable that selects one of many actions by its integer kind and casts its one target
 * object to the type that action needs, so one class can be posted to handlers, executors and
 * views for many kinds of work. run() switches on kind. Most cases call one method on the target.
 * A few carry longer logic: rerunning tracked entries, recreating an activity through reflection
 * on older platforms, sending pending lifecycle pause and stop events, draining a serial executor
 * one task at a time, and loading a font into a metadata repository. Because kind and target are
 * final, each instance performs the same action every time it runs.
 */
package app.dispatch;

import actions.PendingAction;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.HandlerThread;
import android.os.Trace;
import android.provider.FontsContract;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import aai.telemetry.TelemetryBase;

import audio.AudioSource;

import binding.BoundTarget;

import callbacks.CallbackTask;

import codec.CodecTask;

import common.Connection;
import common.FontLoader;

import compat.ActivityRecreator;
import compat.RecreationCallbacks;

import media.Frame;
import core.FrameScheduler;
import core.Renderer;

import coroutines.Coroutines;

import emoji.FontRequestLoader;

import engine.EngineStarter;

import executors.SerialExecutor;

import multipart.MultipartUtils;

import fonts.FontInfo;

import imaging.CaptureRequest;
import imaging.CaptureState;

import intrinsics.Intrinsics;

import listeners.CaptureListener;

import loading.LoaderCallback;

import metadata.MetadataRepo;

import recording.AudioCallback;
import recording.EncoderSession;
import recording.OutputHolder;
import recording.RetryHandle;
import recording.SetupVideoTask;
import recording.VideoRecorder;
import recording.VideoSetup;

import scopes.ScopeHolder;
import scopes.ScopeOwner;

import util.Ordinals;

import support.Helpers;

import tasks.TokenTask;

import threads.Threads;

import tracing.TraceState;

import tracking.TrackAction;
import tracking.TrackController;
import tracking.TrackKey;

import typefaces.Typefaces;

import views.NotifyTarget;

import work.WorkBlock;
import work.WorkHost;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Runs one of several actions on its target, chosen by kind. */
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the case in run(). Values 0 through 28 have their own case, and any other value
     * falls to the font loading branch. The target must have the type that case casts to, or run()
     * throws ClassCastException.
     */
    public final int kind;
    /**
     * The object the chosen action works on. Only kind 26 checks it for null; the other cases
     * dereference it directly.
     */
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** Re-applies the tracked entries, limited to the selected keys when a selection is set. */
    private final void applyTracked() {
        // The target must be a TrackController. Nothing happens while its session is null.
        TrackController controller = (TrackController) this.target;
        if (controller.session != null) {
            // prepare() is called before action and selectedKeys are read, and checkNotNull throws
            // if action is still null afterwards.
            controller.prepare();
            TrackAction action = controller.action;
            Intrinsics.checkNotNull(action);
            Set selectedKeys = controller.selectedKeys;
            // Iteration and lookups happen under action.lock, so writers that also hold it cannot
            // change entries mid-loop. A null selection walks every key in entries, and selected
            // keys that are absent from entries are skipped.
            synchronized (action.lock) {
                for (Iterator iterator = (selectedKeys == null ? action.entries.keySet() : selectedKeys).iterator(); iterator.hasNext();) {
                    TrackKey key = (TrackKey) iterator.next();
                    if (action.entries.containsKey(key)) {
                        action.apply(action.entries.get(key));
                    }
                }
            }
            return;
        }
    }

    private final void releasePending() {
        // The pending task is cleared and any held frame is taken and submitted, all under the
        // scheduler's lock. A frame stored by another thread that also holds the lock is therefore
        // either submitted here or seen by its next check, never both.
        FrameScheduler scheduler = (FrameScheduler) this.target;
        synchronized (scheduler.lock) {
            scheduler.pendingTask = null;
            Frame frame = scheduler.pendingFrame;
            if (frame != null) {
                scheduler.pendingFrame = null;
                scheduler.submit(frame);
            }
        }
    }

    @Override
    public final void run() {
        // Checked exceptions thrown by the actions are passed on unchanged.
        try {
            int kind = this.kind;
            Object obj = this.target;
            switch (kind) {
                case 0: {
                    // This case is posted by OnDrawExecutor.execute on the next animation frame.
                    // It runs the stored runnable and clears it, so a later onDraw finds nothing
                    // pending.
                    OnDrawExecutor executor = (OnDrawExecutor) obj;
                    Runnable runnable = executor.pending;
                    if (runnable != null) {
                        runnable.run();
                        executor.pending = null;
                        return;
                    }
                    return;
                }
                // Runs the host activity's back fallback. LazyFactory wraps this kind in a
                // BackDispatcher.
                case 1: HostActivity.runBackFallback((HostActivity) obj);
                    return;
                case 2: applyTracked();
                    return;
                case 3: {
                    // A cancelled setup is not retried. Otherwise a new SetupVideoTask for the
                    // same configs is added as a listener on the recorder's pending future and
                    // runs with the recorder's executor.
                    if (!((RetryHandle) obj).setup.cancelled) {
                        Helpers.logDebug("Recorder", "Retry setupVideo #" + ((RetryHandle) obj).setup.retryCount);
                        VideoSetup setup = ((RetryHandle) obj).setup;
                        VideoRecorder recorder = setup.recorder;
                        recorder.getPendingFuture().addListener(new SetupVideoTask(setup, setup.videoConfig, setup.audioConfig, 0), recorder.executor);
                        return;
                    }
                    return;
                }
                case 4: ((EncoderSession) obj).release();
                    return;
                case 5: ((OutputHolder) obj).completer.set(null);
                    return;
                case 6: {
                    AudioSource source = (AudioSource) obj;
                    // The state is mapped to an index. Index 1 sets state 1 and stops reading,
                    // index 2 only logs a warning, and any other index does nothing.
                    int state = Ordinals.indexOf(source.state);
                    if (state == 1) {
                        source.setState(1);
                        source.stopReading();
                    } else {
                        if (state != 2) {
                            return;
                        }
                        Helpers.logWarning("AudioSource", "AudioSource is released. Calling stop() is a no-op.");
                    }
                    return;
                }
                case 7: ((RetryHandle) obj).getClass();
                    return;
                case 8: {
                    // The end-of-stream flag is set in every case, but finish() runs only when the
                    // source's state equals 2.
                    AudioSource source = ((AudioCallback) obj).source;
                    source.endOfStream = true;
                    if (source.state == 2) {
                        source.finish();
                        return;
                    }
                    return;
                }
                case 9: ((CodecTask) obj).execute();
                    return;
                case 10: {
                    // Recreates an activity only if it is not finishing. On P and later it calls
                    // recreate() directly. Earlier versions go through fields and methods that
                    // ActivityRecreator holds, and a missing method or any reflection failure
                    // drops back to a plain recreate().
                    Activity activity = (Activity) obj;
                    if (!activity.isFinishing()) {
                        int sdk = Build.VERSION.SDK_INT;
                        if (sdk >= Build.VERSION_CODES.P) {
                            // Reading the field makes sure the recreator class is initialized.
                            Class threadClass = ActivityRecreator.threadClass;
                            activity.recreate();
                            return;
                        }
                        Class threadClass = ActivityRecreator.threadClass;
                        // O and O_MR1 relaunch through the reflected relaunch method, and a null
                        // method there means a plain recreate. Other pre-P versions need at least
                        // one stop method to be present, but still call recreate() inside the
                        // callback setup.
                        boolean relaunch = sdk == Build.VERSION_CODES.O || sdk == Build.VERSION_CODES.O_MR1;
                        Method method = ActivityRecreator.relaunchMethod;
                        if ((relaunch && method == null) || (ActivityRecreator.stopMethod == null && ActivityRecreator.stopMethodLegacy == null)) {
                            activity.recreate();
                            return;
                        }
                        try {
                            // A null token or main thread skips to the plain recreate below, and
                            // any exception thrown here is swallowed, leading to the same
                            // fallback.
                            Object token = ActivityRecreator.tokenField.get(activity);
                            if (token != null) {
                                Object mainThread = ActivityRecreator.mainThreadField.get(activity);
                                if (mainThread != null) {
                                    Application application = activity.getApplication();
                                    RecreationCallbacks callbacks = new RecreationCallbacks(activity);
                                    // The callbacks are registered and a TokenTask carrying the
                                    // token is posted before the relaunch. The finally block posts
                                    // a CallbackTask even when invoke throws, and in that case the
                                    // swallowed exception leads to a second, plain recreate().
                                    application.registerActivityLifecycleCallbacks(callbacks);
                                    ActivityRecreator.mainHandler.post(new TokenTask(4, callbacks, token));
                                    try {
                                        if (relaunch) {
                                            method.invoke(mainThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                        } else {
                                            activity.recreate();
                                        }
                                    } finally {
                                        ActivityRecreator.mainHandler.post(new CallbackTask(5, application, callbacks));
                                    }
                                    return;
                                }
                            }
                        } catch (Throwable unused) {
                        }
                        // Falls back to a plain recreate when the relaunch could not be done.
                        activity.recreate();
                        return;
                    }
                    return;
                }
                case 11: Coroutines.cancel(((ScopeHolder) obj).scope);
                    return;
                case 12: Coroutines.cancel(((ScopeOwner) obj).scope);
                    return;
                case 13: TelemetryBase.uploadPendingFiles((TelemetryBase) obj);
                    return;
                case 14: {
                    ProcessLifecycleOwner owner = (ProcessLifecycleOwner) obj;
                    // Example: with resumed at 0 and started at 1, ON_PAUSE is sent and pauseSent
                    // becomes true, but ON_STOP is not. With resumed at 1, started at 0 and
                    // pauseSent still false, neither event is sent.
                    int resumed = owner.resumedCounter;
                    LifecycleRegistry registry = owner.registry;
                    if (resumed == 0) {
                        owner.pauseSent = true;
                        registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                    }
                    if (owner.startedCounter == 0 && owner.pauseSent) {
                        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                        owner.stopSent = true;
                        return;
                    }
                    return;
                }
                case 15: {
                    // Every executor is told to shut down before any wait begins, so all of them
                    // stop in parallel. Each wait is capped at one second, so a list of three
                    // takes at most about three seconds. An interrupt during a wait throws
                    // InterruptedException out of run().
                    ArrayList executors = (ArrayList) obj;
                    Iterator it = executors.iterator();
                    while (it.hasNext()) {
                        ((ExecutorService) it.next()).shutdownNow();
                    }
                    Iterator it2 = executors.iterator();
                    while (it2.hasNext()) {
                        ((ExecutorService) it2.next()).awaitTermination(1L, TimeUnit.SECONDS);
                    }
                    return;
                }
                case 16: {
                    // quit() stops the thread's looper, then join waits at most 1000 ms for the
                    // thread to end. It returns after that time even if the thread is still alive.
                    HandlerThread handlerThread = (HandlerThread) obj;
                    handlerThread.quit();
                    handlerThread.join(1000L);
                    return;
                }
                case 17: {
                    // Same one-second bounded shutdown as the list case, for a single executor.
                    ExecutorService executorService = (ExecutorService) obj;
                    executorService.shutdownNow();
                    executorService.awaitTermination(1L, TimeUnit.SECONDS);
                    return;
                }
                case 18: ((NotifyTarget) obj).getClass();
                    return;
                case 19: {
                    // Runs at most one queued task per invocation. compareAndSet admits only one
                    // runner at a time, so a concurrent invocation that loses the race returns
                    // without doing work. The finally block clears the flag and, if tasks remain,
                    // schedules a new kind-19 runnable on the underlying executor. This keeps the
                    // queue draining even when a task throws.
                    SerialExecutor serial = (SerialExecutor) obj;
                    Executor executor = serial.executor;
                    ConcurrentLinkedQueue queue = serial.queue;
                    AtomicBoolean running = serial.running;
                    if (running.compareAndSet(false, true)) {
                        try {
                            Runnable next = (Runnable) queue.poll();
                            if (next != null) {
                                next.run();
                            }
                            return;
                        } finally {
                            running.set(false);
                            if (!queue.isEmpty()) {
                                executor.execute(new DispatchRunnable(19, serial));
                            }
                        }
                    }
                    return;
                }
                // Blocks the calling thread until the WorkBlock for this host has finished.
                case 20: Coroutines.runBlocking(new WorkBlock((WorkHost) obj, null));
                    return;
                case 21: releasePending();
                    return;
                case 22: ((Renderer) obj).refresh();
                    return;
                case 23: ((EngineStarter) obj).loader.jni.prefetchDefaultFontManager();
                    return;
                case 24: ((io.flutter.plugin.platform.PlatformViewsController) obj).finishFrame(false);
                    return;
                case 25: {
                    // Marks the current capture request as started only once. A missing request,
                    // an aborted state or an already started state leaves it unchanged.
                    // checkMainThread is called before any flag is read or written.
                    CaptureRequest captureRequest = ((CaptureListener) obj).builder.currentRequest;
                    if (captureRequest != null) {
                        Helpers.logDebug("ProcessingRequest", "onCaptureStarted: request ID = " + captureRequest.requestId);
                        CaptureState captureState = captureRequest.state;
                        Threads.checkMainThread();
                        if (captureState.aborted || captureState.started) {
                            return;
                        }
                        captureState.started = true;
                        return;
                    }
                    return;
                }
                // This is the one case that tolerates a null target: a null pending action is
                // ignored.
                case 26: PendingAction pendingAction = (PendingAction) obj;
                    if (pendingAction != null) {
                        pendingAction.invoke();
                        return;
                    }
                    return;
                case 27: ((BoundTarget) obj).delegate.getClass();
                    return;
                case 28: ((Connection) obj).shutdown();
                    return;
                default: {
                    // Every kind without its own case loads a font through the target
                    // FontRequestLoader. With no callback registered it returns at once, and
                    // cleanup() does not run. Otherwise it fetches the font, builds a typeface and
                    // a MetadataRepo from the mapped font file, and reports the repo through
                    // onLoaded. A fetch error, a result code other than OK, an unmapped file, a
                    // null typeface, or an exception from onLoaded or cleanup itself goes to
                    // onFailed. cleanup() then runs after the report.
                    FontRequestLoader loader = (FontRequestLoader) obj;
                    synchronized (loader.lock) {
                        if (loader.callback == null) {
                            return;
                        }
                    }
                    Throwable th;
                    // The labelled block lets a fetch exception jump straight to the failure
                    // report below, with th already set.
                    fetch: {
                        FontInfo fontInfo;
                        int resultCode;
                        try {
                            fontInfo = loader.fetchFont();
                            resultCode = fontInfo.resultCode;
                            // An unavailable font (result code 2) only takes and drops the lock; any
                            // code other than OK (0) is reported as a failure with the code in the
                            // message.
                            if (resultCode == FontsContract.Columns.RESULT_CODE_FONT_UNAVAILABLE) {
                                synchronized (loader.lock) {
                                }
                            }
                        } catch (Throwable th2) {
                            th = th2;
                            break fetch;
                        }
                        // Example: a result code of 1 skips loading and fails with the message
                        // "fetchFonts result is not OK. (1)".
                        if (resultCode == FontsContract.Columns.RESULT_CODE_OK) {
                            try {
                                MetadataRepo repo;
                                try {
                                    // Reading the field makes sure the tracing class is initialized.
                                    int flags = TraceState.flags;
                                    // Trace sections are closed on the rethrow paths as well as
                                    // the normal path, so a failure while building the typeface or
                                    // the repo still ends the sections it opened.
                                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                                    FontLoader fontLoader = loader.fontLoader;
                                    Context context = loader.context;
                                    fontLoader.getClass();
                                    FontInfo[] fonts = {fontInfo};
                                    LoaderCallback.beginTrace("TypefaceCompat.createFromFontInfo");
                                    Typeface typeface;
                                    try {
                                        typeface = Typefaces.impl.createFromFontInfo(context, fonts, Typeface.NORMAL);
                                    } finally {
                                        Trace.endSection();
                                    }
                                    // The metadata is read from this memory-mapped copy of the
                                    // file at the font's URI, while the typeface is built from the
                                    // font info.
                                    MappedByteBuffer buffer = MultipartUtils.mapFile(loader.context, fontInfo.uri);
                                    if (buffer == null || typeface == null) {
                                        throw new RuntimeException("Unable to open file.");
                                    }
                                    try {
                                        Trace.beginSection("EmojiCompat.MetadataRepo.create");
                                        repo = new MetadataRepo(typeface, Helpers.readMetadata(buffer));
                                    } catch (Throwable th2) {
                                        int innerFlags = TraceState.flags;
                                        Trace.endSection();
                                        throw th2;
                                    }
                                    Trace.endSection();
                                } catch (Throwable th2) {
                                    int outerFlags = TraceState.flags;
                                    Trace.endSection();
                                    throw th2;
                                }
                                Trace.endSection();
                                // The callback is read again under the lock, so a callback cleared
                                // after the early check is not called.
                                synchronized (loader.lock) {
                                    LoaderCallback callback = loader.callback;
                                    if (callback != null) {
                                        callback.onLoaded(repo);
                                    }
                                }
                                loader.cleanup();
                                return;
                            } catch (Throwable th2) {
                                th = th2;
                            }
                        } else {
                            th = new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                        }
                    }
                    synchronized (loader.lock) {
                        LoaderCallback callback = loader.callback;
                        if (callback != null) {
                            callback.onFailed(th);
                        }
                    }
                    loader.cleanup();
                    return;
                }
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Always builds kind 7 with the handle as its target; the flag is not stored.
     */
    public DispatchRunnable(RetryHandle handle, boolean flag) {
        this.kind = 7;
        this.target = handle;
    }

    /**
     * Always builds kind 27 with the bound target; the set is not stored.
     */
    public DispatchRunnable(BoundTarget boundTarget, Set set) {
        this.kind = 27;
        this.target = boundTarget;
    }

    /**
     * The unchecked cast to the inferred type T lets a checked Throwable leave run() without a
     * throws clause. The RuntimeException return type is never produced; it only lets callers
     * write throw sneakyThrow(th) to end the path for the compiler.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
