package com.selnera;

/** Used where no provider serves the device: it answers "empty" and reports itself unsupported. */
public class NoopOaidProvider implements OaidProvider {
    @Override
    public void getOaid(OaidCallback callback) {
        if (callback != null) {
            try {
                callback.onResult("empty");
            } catch (Throwable e) {
                Logger.logError(e);
            }
        }
    }

    @Override
    public boolean isSupported() {
        return false;
    }
}
