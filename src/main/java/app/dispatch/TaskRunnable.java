/*
 * Runnable that holds many small deferred actions in one class: kind selects the action, and
 * target and argument carry its two inputs, cast to the types that kind expects. Kinds 0 to 28
 * each have their own action and any other kind cancels two tasks. The actions cover
 * back-dispatcher observer setup, executor hand-offs, recording and audio-source state changes,
 * codec error and format callbacks, observer removal, surface release, preview layout and task
 * cancellation. Kind 18 builds a kind 19 instance to move a format change onto the encoder's
 * callback executor. A target or argument of the wrong type for its kind fails with
 * ClassCastException.
 */
package app.dispatch;

import video.OutputHandler;
import video.RecorderCallbacks;
import video.RecordingEvent;
import video.RecordingHandler;
import video.RecordingObserver;
import video.SourceWrapper;

import support.SequentialRunner;

import concurrent.ResultCompleter;

import scheduling.SequencedTask;

import streamsharing.SharedChild;
import streamsharing.SharingGroup;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraCaptureSession;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;
import android.view.ViewGroup;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import camera.BaseObservable;
import camera.CameraCallback;
import camera.DataObserver;
import camera.StateObservable;

import liveness.views.CameraPreviewView;

import aai.telemetry.TelemetryMonitor;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                HostActivity activity = (HostActivity) target;
                BackDispatcher dispatcher = (BackDispatcher) argument;
                // Main-thread half of LazyInitializer's back dispatcher setup; it adds the same
                // observer that the main-thread path adds directly.
                activity.getLifecycle().addObserver(new LifecycleTask(0, dispatcher, activity));
                return;
            }
            case 1: {
                Set streamSpecs = new HashSet<>();
                params.ParamSet param = (params.ParamSet) target;
                delegates.Delegate delegate = (delegates.Delegate) argument;
                // A null parameter set is allowed and adds nothing.
                if (param != null) {
                    streamSpecs.addAll(param.values);
                }
                RecordingHandler helper = (RecordingHandler) delegate.handler;
                // getClass throws NullPointerException only when the delegate's handler is null.
                helper.getClass();
                return;
            }
            case 2: {
                executors.TaskExecutor executor = (executors.TaskExecutor) target;
                Runnable command = (Runnable) argument;
                executor.execute(command);
                return;
            }
            case 3:
                ((OutputHandler) target).eventConsumer.accept((RecordingEvent) argument);
                return;
            case 4: {
                SourceWrapper wrapper = (SourceWrapper) target;
                CameraCallback callback = wrapper.activeCallback;
                // Reference comparison: the wrapper resets only when the argument is still the
                // active callback, so a stale callback leaves a newer one in place.
                if ((sources.SourceCallback) argument == callback) {
                    wrapper.reset();
                }
                return;
            }
            case 5: {
                RecordingObserver item = (RecordingObserver) target;
                item.getClass();
                BaseObservable observable = (StateObservable) argument;
                // The observer is removed from both the entry list and the observer collection of
                // the observable.
                observable.observerList.entries.remove(item);
                observable.observers.remove(item);
                return;
            }
            case 6: {
                Runnable command = (Runnable) argument;
                SequentialRunner executor = (SequentialRunner) target;
                executor.getClass();
                // complete runs in finally, so the runner is told the command ended even when the
                // command throws.
                try {
                    command.run();
                    return;
                } finally {
                    executor.complete();
                }
            }
            case 7: {
                RecorderCallbacks callbacks = (RecorderCallbacks) target;
                callbacks.getClass();
                Throwable error = (Throwable) argument;
                logging.Logger.error("Recorder", "Error occurred after audio source started.", error);
                // Every error is logged; only an AudioSourceException is also passed to
                // errorConsumer.
                if (error instanceof audio.AudioSourceException) {
                    callbacks.errorConsumer.accept(error);
                    return;
                }
                return;
            }
            case 8: {
                audio.AudioInput input = (audio.AudioInput) target;
                // Ordinals 0 and 1 accept a new provider, ordinal 2 throws as released, and any
                // other ordinal ignores the request.
                int sourceState = util.Ordinals.indexOf(input.currentState);
                if (sourceState == 0 || sourceState == 1) {
                    encoder.BufferProvider currentProvider = input.bufferProvider;
                    encoder.BufferProvider provider = (encoder.BufferProvider) argument;
                    // Setting the provider that is already current is skipped.
                    if (currentProvider != provider) {
                        input.setBufferProvider(provider);
                        return;
                    }
                    return;
                } else if (sourceState != 2) {
                    return;
                } else {
                    throw new AssertionError("AudioSource is released");
                }
            }
            case 9: {
                ResultCompleter completer = (ResultCompleter) argument;
                audio.AudioInput input = (audio.AudioInput) target;
                input.getClass();
                try {
                    int sourceState = util.Ordinals.indexOf(input.currentState);
                    // Only ordinals 0 and 1 are torn down; any other state goes straight to
                    // completing with null.
                    if (sourceState == 0 || sourceState == 1) {
                        input.setBufferProvider(null);
                        input.bufferState.released.getAndSet(true);
                        audio.AudioStopper stopper = input.stopper;
                        // getAndSet lets only the first stop request schedule the stop task, even
                        // if stop is requested again.
                        if (!stopper.stopped.getAndSet(true)) {
                            audio.AudioTask stopTask = new audio.AudioTask(stopper, 3);
                            stopper.executor.execute(stopTask);
                        }
                        input.clearPending();
                        // State 3 is set last, after the provider is cleared, the buffer state is
                        // marked released and pending work is dropped.
                        input.updateState(3);
                    }
                    completer.set(null);
                    return;
                } catch (Throwable th) {
                    completer.setException(th);
                    return;
                }
            }
            case 10: {
                double latestTimestamp = ((audio.AudioInput) target).latestTimestamp;
                ((RecorderCallbacks) argument).recorder.audioTimestamp = latestTimestamp;
                return;
            }
            case 11:
                ((encoder.CodecEncoder) target).activeItems.remove((encoder.EncodedBuffer) argument);
                return;
            case 12: {
                encoder.CodecCallback handler = (encoder.CodecCallback) argument;
                Objects.requireNonNull(handler);
                // DispatchRunnable kind 9 wraps the handler and runs on the codec executor rather
                // than on this thread.
                DispatchRunnable stopBufferDequeuingRunnable = new DispatchRunnable(9, handler);
                executors.TaskExecutor codecExecutor = (executors.TaskExecutor) target;
                codecExecutor.execute(stopBufferDequeuingRunnable);
                return;
            }
            case 13:
                ((encoder.CodecEncoder) target).completers.remove((ResultCompleter) argument);
                return;
            case 14:
                ((DataObserver) ((Map.Entry) target).getKey()).deliver((data.StateSnapshot) argument);
                return;
            case 15: {
                encoder.BufferProvider provider = (encoder.BufferProvider) target;
                DataObserver observer = (DataObserver) argument;
                Map map = provider.observerMap;
                // getClass throws NullPointerException for a null observer before the map is
                // touched.
                observer.getClass();
                map.remove(observer);
                return;
            }
            case 16:
                ((DataObserver) target).deliver((data.StateSnapshot) argument);
                return;

            case 17: {
                encoder.CodecCallback handler = (encoder.CodecCallback) target;
                encoder.CodecEncoder codecEncoder = handler.encoder;
                // Ordinals 0, 7 and 8 ignore the error; 1 to 6 pass it to handleError with code 1;
                // any other ordinal throws.
                switch (util.Ordinals.indexOf(codecEncoder.codecState)) {
                    case 0:
                        return;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6: {
                        MediaCodec.CodecException codecException = (MediaCodec.CodecException) argument;
                        codecEncoder.handleError(1, codecException.getMessage(), codecException);
                        return;
                    }
                    case 7:
                    case 8:
                        return;
                    default:
                        throw new IllegalStateException("Unknown state: ".concat(Formatter.stateName(codecEncoder.codecState)));
                }
            }
            case 18: {
                encoder.CodecCallback handler = (encoder.CodecCallback) target;
                MediaFormat format = (MediaFormat) argument;
                // A format change that arrives after reset is logged and dropped.
                if (handler.isReset) {
                    logging.Logger.warn(handler.encoder.tag, "Receives onOutputFormatChanged after codec is reset.");
                    return;
                }
                encoder.CodecEncoder codecEncoder = handler.encoder;
                switch (util.Ordinals.indexOf(codecEncoder.codecState)) {
                    case 0:
                    case 7:
                    case 8:
                        return;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6: {
                        encoder.EncoderCallback callback;
                        Executor executor;
                        // Callback and executor are read together under the encoder lock so they
                        // belong together; the post happens after the lock is released.
                        synchronized (codecEncoder.lock) {
                            encoder.CodecEncoder current = handler.encoder;
                            callback = current.callback;
                            executor = current.callbackExecutor;
                        }

                        try {
                            executor.execute(new TaskRunnable(19, callback, format));
                        } catch (RejectedExecutionException e) {
                            logging.Logger.error(handler.encoder.tag, "Unable to post to the supplied executor.", e);
                        }

                        return;
                    }
                    default:
                        throw new IllegalStateException("Unknown state: ".concat(Formatter.stateName(handler.encoder.codecState)));
                }
            }
            case 19: {
                encoder.EncoderCallback callback = (encoder.EncoderCallback) target;
                // CallbackAction kind 7 carries the new format into runCallback.
                CallbackAction action = new CallbackAction(7, (MediaFormat) argument);
                callback.runCallback(action);
                return;
            }
            case 20: {
                encoder.OutputConfig config = (encoder.OutputConfig) argument;
                ((encoder.EncoderCallback) target).onConfig(config);
                return;
            }
            case 21: {
                functional.ValueConsumer consumer = (functional.ValueConsumer) target;
                model.InternalState internalState = (model.InternalState) argument;
                consumer.accept(internalState);
                return;
            }
            case 22:
                ((capture.CaptureCallbackWrapper) target).callback.onCaptureSequenceAborted((CameraCaptureSession) argument, -1);
                return;
            case 23: {
                SharingGroup group = (SharingGroup) target;
                SharedChild child = (SharedChild) argument;
                group.updateChild(child);
                return;
            }
            case 24:
                ((Surface) target).release();
                ((SurfaceTexture) argument).release();
                return;
            case 25: {
                Runnable runnable = (Runnable) argument;
                SequencedTask sequencedTask = (SequencedTask) target;
                ThreadLocal<Boolean> isScheduled = sequencedTask.scheduled;
                // The flag is set only while the runnable runs on this thread and removed in
                // finally, so it does not carry over to later tasks on the same thread.
                isScheduled.set(Boolean.TRUE);
                try {
                    runnable.run();
                    return;
                } finally {
                    isScheduled.remove();
                }
            }
            case 26: {
                CameraPreviewView view = (CameraPreviewView) target;
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();
                Camera.Size size = (Camera.Size) argument;
                // Height that keeps the preview's aspect ratio at the view's width
                int scaledHeight = (int) (( (float)size.width / size.height) * viewWidth);
                // Layout params change only when the computed height differs from the current
                // height, so a view already sized right is left alone.
                if (scaledHeight != viewHeight) {
                    layoutParams.width = viewWidth;
                    layoutParams.height = scaledHeight;
                    // Shifts the view up by half of scaledHeight minus viewWidth; with 960 and 720
                    // the top margin is -120.
                    layoutParams.topMargin = -(scaledHeight - viewWidth) / 2;
                    view.setLayoutParams(layoutParams);
                }
                return;
            }
            case 27:
                ((TelemetryMonitor) target).uploadFile((File) argument);
                return;

            case 28: {
                ViewGroup container = (ViewGroup) target;
                intrinsics.Intrinsics.checkParameter(container, "$container");
                androidx.fragment.app.AnimationEffect effect = (androidx.fragment.app.AnimationEffect) argument;
                intrinsics.Intrinsics.checkParameter(effect, "this$0");
                container.endViewTransition(null);
                androidx.fragment.app.AnimationInfo animationInfo = effect.animationInfo;
                throw null;
            }

            default: // case 29
                // Both references are unwrapped and their tasks cancelled, target first, then
                // argument.
                tasks.TaskSupport.cancelTask((tasks.Task) ((runtime.ValueRef) target).value);
                tasks.TaskSupport.cancelTask((tasks.Task) ((runtime.ValueRef) argument).value);
                return;
        }
    }
}
