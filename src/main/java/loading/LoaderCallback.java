package loading;

import android.os.Trace;

import metadata.MetadataRepo;

/** Told whether the emoji metadata was loaded. */
public abstract class LoaderCallback {
    public abstract void onLoaded(MetadataRepo repo);

    public abstract void onFailed(Throwable error);

    public static void beginTrace(String section) {
        Trace.beginSection(section);
    }
}
