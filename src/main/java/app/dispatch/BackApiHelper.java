/*
 * Static one-call wrappers around newer platform APIs, covering back-invoked dispatch, image
 * reader builder settings, sync fences and package info flags. Each method keeps no state and only
 * uses or mutates the argument it is given.
 */
package app.dispatch;

import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import android.media.ImageReader;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

/**
 * Static wrappers around newer platform APIs.
 */
public abstract class BackApiHelper {
    public static OnBackInvokedCallback toBackCallback(Object callback) {
        // Unchecked cast: a non-null argument that does not implement OnBackInvokedCallback fails
        // here with ClassCastException.
        return (OnBackInvokedCallback) callback;
    }

    public static void configureImageFormat(ImageReader.Builder builder) {
        builder.setImageFormat(ImageFormat.PRIVATE);
    }

    public static void awaitFence(SyncFence fence) {
        // Blocks the calling thread with no timeout until the fence signals.
        fence.awaitForever();
    }

    public static void configureMaxImages(ImageReader.Builder builder) {
        // Caps the reader at seven images that can be acquired at the same time.
        builder.setMaxImages(7);
    }

    public static void configureUsage(ImageReader.Builder builder) {
        // The produced buffers are marked for GPU sampling.
        builder.setUsage(HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    public static PackageManager.PackageInfoFlags createPackageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS);
    }

    public static void registerCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
        // Registers at default priority, while registerCallbackWithPriority below registers at
        // overlay priority on the same kind of dispatcher.
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
    }

    public static void registerCallbackWithPriority(OnBackInvokedDispatcher dispatcher, support.BackCallback callback) {
        dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, callback);
    }
}
