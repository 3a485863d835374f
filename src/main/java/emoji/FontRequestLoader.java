package emoji;

import android.content.Context;

import common.FontLoader;

import fonts.FontInfo;

import loading.LoaderCallback;

/** Fetches the emoji font and reports the result to its callback. */
public abstract class FontRequestLoader {
    public final Object lock = new Object();
    public final Context context;
    public final FontLoader fontLoader;
    public LoaderCallback callback;

    protected FontRequestLoader(Context context, FontLoader fontLoader, LoaderCallback callback) {
        this.context = context;
        this.fontLoader = fontLoader;
        this.callback = callback;
    }

    public abstract FontInfo fetchFont() throws Exception;

    /** Drops the callback once the load has ended. */
    public void cleanup() {
        synchronized (lock) {
            callback = null;
        }
    }
}
