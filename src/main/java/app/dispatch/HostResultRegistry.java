package app.dispatch;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import results.CallbackEntry;

/** Activity results by request code and key, with the callbacks waiting for them. */
public final class HostResultRegistry {
    public final Map keysByCode = new HashMap();
    public final Map callbacksByKey = new HashMap();
    public final Map parsedResults = new HashMap();
    public final Map storedResults = new HashMap();
    public final ArrayList launchedKeys = new ArrayList();

    /**
     * Hands the result data to the callback of its request code's key when that key was launched;
     * otherwise keeps it until a callback is registered.
     */
    public boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        String key = (String) keysByCode.get(requestCode);
        if (key == null) {
            return false;
        }
        CallbackEntry entry = (CallbackEntry) callbacksByKey.get(key);
        if (entry != null && entry.callback != null && launchedKeys.remove(key)) {
            entry.callback.onResult(data);
        } else {
            parsedResults.remove(key);
            storedResults.put(key, data);
        }
        return true;
    }
}
