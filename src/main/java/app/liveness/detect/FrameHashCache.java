/*
 * Detects repeated camera frames by hashing each frame's YUV bytes and grouping frame sequence
 * numbers under the resulting hex digest. Per-digest counts can persist across sessions.
 * setExpiryHours turns this on and starts a background load of earlier sessions from a JSON file
 * in the app files directory, saveAsync writes them back, and summarizeSessions adds the current
 * session to the loaded ones. buildReport gathers frame and duplicate counts, the sequence groups
 * and the average hashing time into one JSON object. Loading and saving run on a cached thread
 * pool and share sessionCounts with the caller's thread.
 */
package app.liveness.detect;

import a3d20260515.DeviceSdk;

import android.content.Context;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import imaging.JsonUtils;
import imaging.TimeStats;
import ai.advance.sdk.SdkCore;

public class FrameHashCache {
    /**
     * Name of the cache file inside the app's files directory, read by CacheLoader and written by
     * CacheSaver.
     */
    private static final String cacheFileName = DeviceSdk.decodeString("==gbvNnauUGbpZ2X0BncxxgcvNncuUGcpZ2X0Bnc");
    private final ExecutorService executor;
    /**
     * Zero or below turns off loading, saving and session summaries; a positive value is also the
     * age limit, in hours, for loaded sessions.
     */
    private int expiryHours;
    /**
     * Maps the hex digest of a frame's bytes to the sequence numbers of every frame with that
     * digest, in the order recorded; a list longer than one marks a repeated frame.
     */
    private final ConcurrentHashMap<String, List<Integer>> hashTimestamps;
    /**
     * Reused buffer for building the hex digest, cleared at the start of each recordFrame.
     */
    private final StringBuilder hashBuilder;
    /**
     * Creation time in ms; its decimal string keys this session in sessionCounts and in the saved
     * file.
     */
    private final long startTime;
    private final TimeStats timeStats;
    /**
     * Maps a session key to that session's digest-to-frame-count map; holds the loaded sessions
     * plus this one once it has been summarized or saved.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>> sessionCounts = new ConcurrentHashMap<>();

    /**
     * Steps run in order, and summarizeSessions stores the current snapshot in sessionCounts as a
     * side effect. If any step throws, the error is logged and the report comes back with only the
     * keys added so far.
     */
    public JSONObject buildReport() {
        JSONObject report = new JSONObject();
        try {
            JSONArray uniqueTimestamps = getUniqueTimestamps();
            Pair<Integer, Integer> frameCounts = countFrames();
            JsonUtils.put(report, DeviceSdk.decodeString("05WdvN2XsFGdvR3X0Bnc05WdvN2XsFGdvR3X0Bnc"), frameCounts.first);
            JsonUtils.put(report, DeviceSdk.decodeString("==AduV3bj9VZ0F2YpxGc1R2X0BncxxAduV3cj9VZ0F2YpxGc1R2X0Bnc"), frameCounts.second);
            Pair<Integer, Integer> sessionTotals = summarizeSessions();
            JsonUtils.put(report, DeviceSdk.decodeString("==AcwF2X05WdvN2XsFGdvR3X0BncxxAcwF2X05WdvN2XsFGdvR3X0Bnc"), sessionTotals.first);
            JsonUtils.put(report, DeviceSdk.decodeString("=AHch9FduV3bj9VZ0F2YpxGc1R2X0BncxAHch9FduV3cj9VZ0F2YpxGc1R2X0Bnc"), sessionTotals.second);
            JsonUtils.put(report, DeviceSdk.decodeString("5FmcyF2X0Bnc5FmcyF2X0Bnc"), getAllTimestamps());
            JsonUtils.put(report, DeviceSdk.decodeString("=kXYyJXYfB3bvx2X0BncxkXYyJXYfB3cvx2X0Bnc"), uniqueTimestamps);
            JsonUtils.put(report, DeviceSdk.decodeString("=Qnb192YfB3bvx2X0BncxQnc192YfB3cvx2X0Bnc"), uniqueTimestamps.length());
            JsonUtils.put(report, DeviceSdk.decodeString("==Adz92Yfdmdh9lN1ITYoN3X0BncxxAdz92Yfdmdh9lN1ITYoN3X0Bnc"), getAverageCost());
            return report;
        } catch (Exception e) {
            CaptureLogger.logError(e);
            return report;
        }
    }

    /**
     * Collects the frame sequences of every hash seen more than once. Unless
     * includeAll is set, consecutive sequence numbers are collapsed to the first one.
     */
    private JSONArray buildTimestampArray(boolean includeAll) {
        try {
            JSONArray result = new JSONArray();
            for (List<Integer> list : this.hashTimestamps.values()) {
                if (list.size() > 1) {
                    ArrayList sequences = new ArrayList();
                    // Starting at -2 lets the first number, even 0, pass intValue > last + 1. A
                    // number is kept only when it is more than one past the last kept number, so
                    // [3, 4, 5, 9] gives [3, 5, 9]: 4 is skipped as next to 3, and 5 is kept
                    // because last is still 3.
                    int last = -2;
                    for (Integer num : list) {
                        int intValue = num.intValue();
                        if (includeAll) {
                            sequences.add(num);
                        } else if (intValue > last + 1) {
                            sequences.add(num);
                            last = intValue;
                        }
                    }
                    // A group reduced to one number is left out; for example, [7, 8] collapses to
                    // [7] and is dropped.
                    if (sequences.size() > 1) {
                        result.put(new JSONArray(sequences));
                    }
                }
            }
            return result;
        } catch (Throwable e) {
            CaptureLogger.logError(e);
            return new JSONArray();
        }
    }

    /**
     * Sums one session's counts. The total counts every frame, and duplicates counts only frames
     * whose digest occurred more than once, so {a:1, b:3, c:2} gives (6, 5). Null counts are
     * skipped.
     */
    private Pair<Integer, Integer> sumCounts(ConcurrentHashMap<String, Integer> counts) {
        int total = 0;
        int duplicates = 0;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            Integer value = entry.getValue();
            if (value != null) {
                total += value.intValue();
                if (value.intValue() > 1) {
                    duplicates += value.intValue();
                }
            }
        }
        return Pair.create(total, duplicates);
    }

    /**
     * Copies only the list sizes, so the persisted form keeps how often each digest occurred but
     * not which frames carried it.
     */
    private ConcurrentHashMap<String, Integer> snapshotCounts() {
        ConcurrentHashMap<String, Integer> counts = new ConcurrentHashMap<>();
        for (Map.Entry<String, List<Integer>> entry : this.hashTimestamps.entrySet()) {
            counts.put(entry.getKey(), Integer.valueOf(entry.getValue().size()));
        }
        return counts;
    }

    /**
     * Returns (0, 0) when persistence is off and (-1, -1) on failure.
     */
    public Pair<Integer, Integer> summarizeSessions() {
        if (this.expiryHours <= 0) {
            return Pair.create(0, 0);
        }
        try {
            // Each call overwrites this session's entry with a fresh snapshot, so repeated calls
            // never count the current frames twice. It then adds up every session's (total,
            // duplicates) pair, loaded ones included.
            this.sessionCounts.put(String.valueOf(this.startTime), snapshotCounts());
            int total = 0;
            int duplicates = 0;
            for (Map.Entry<String, ConcurrentHashMap<String, Integer>> entry : this.sessionCounts.entrySet()) {
                Pair<Integer, Integer> sums = sumCounts(entry.getValue());
                total += sums.first.intValue();
                duplicates += sums.second.intValue();
            }
            return Pair.create(Integer.valueOf(total), Integer.valueOf(duplicates));
        } catch (Throwable e) {
            CaptureLogger.logError(e);
            return Pair.create(-1, -1);
        }
    }

    public void recordFrame(PreviewFrame previewFrame) {
        try {
            long start = System.currentTimeMillis();
            MessageDigest messageDigest = MessageDigest.getInstance(DeviceSdk.decodeString("==gN1ITLBh0UxxgN1ITLBh0U"));
            byte[] digest = messageDigest.digest(previewFrame.getYuvData());
            StringBuilder sb = this.hashBuilder;
            sb.setLength(0);
            for (byte b : digest) {
                // Masking with 255 turns the signed byte into 0 to 255, and one-digit results are
                // padded, so byte 0x0A becomes "0a" and every byte yields two hex characters.
                String hexString = Integer.toHexString(b & 255);
                if (hexString.length() == 1) {
                    sb.append('0');
                }
                sb.append(hexString);
            }
            String hash = sb.toString();
            // The first frame with a digest creates a synchronized list; later frames with that
            // digest append their sequence number to it.
            if (!this.hashTimestamps.containsKey(hash)) {
                this.hashTimestamps.put(hash, Collections.synchronizedList(new ArrayList()));
            }
            this.hashTimestamps.get(hash).add(Integer.valueOf(previewFrame.getFrameSequence()));
            // Elapsed time in ms covers both digesting and hex building, and it feeds
            // getAverageCost.
            this.timeStats.record((int) (System.currentTimeMillis() - start));
        } catch (Throwable e) {
            // On any failure this frame is neither counted nor timed.
            CaptureLogger.logError(e);
        }
    }

    /** Records an id as the entry of frame 0, ahead of the camera's frames, which count from 1. */
    public void recordFrame(String id) {
        // Replaces any existing list under this id with one holding only 0. As a single entry it
        // adds 1 to the total but never to duplicates or sequence groups.
        this.hashTimestamps.put(id, Collections.synchronizedList(new ArrayList(Collections.singletonList(0))));
    }

    /**
     * A positive value starts a background load of saved sessions; zero or below only stops later
     * loads, saves and summaries.
     */
    public void setExpiryHours(int hours) {
        this.expiryHours = hours;
        loadAsync();
    }

    private void loadAsync() {
        if (this.expiryHours <= 0) {
            return;
        }
        this.executor.execute(new CacheLoader());
    }

    public JSONArray getAllTimestamps() {
        return buildTimestampArray(true);
    }

    public float getAverageCost() {
        return this.timeStats.getAverage();
    }

    public JSONArray getUniqueTimestamps() {
        return buildTimestampArray(false);
    }

    /**
     * Does nothing when persistence is off; otherwise the write happens on the executor.
     */
    public void saveAsync() {
        if (this.expiryHours <= 0) {
            return;
        }
        this.executor.execute(new CacheSaver());
    }

    /**
     * Counts only this session's frames. The total is all list entries, and duplicates is the
     * summed sizes of lists longer than one, so lists of sizes 1, 3 and 2 give (6, 5). Returns
     * (-1, -1) on failure.
     */
    public Pair<Integer, Integer> countFrames() {
        try {
            int total = 0;
            int duplicates = 0;
            for (List<Integer> list : this.hashTimestamps.values()) {
                total += list.size();
                if (list.size() > 1) {
                    duplicates += list.size();
                }
            }
            return Pair.create(Integer.valueOf(total), Integer.valueOf(duplicates));
        } catch (Throwable e) {
            return Pair.create(-1, -1);
        }
    }

    /**
     * Writes all of sessionCounts as one JSON object to the cache file, replacing the file's
     * previous content.
     */
    public class CacheSaver implements Runnable {
        private CacheSaver() {
        }

        @Override // java.lang.Runnable
        public void run() {
            try {
                String key = String.valueOf(FrameHashCache.this.startTime);
                // If summarizeSessions already stored a snapshot for this session, that snapshot
                // is saved as is, so frames recorded after it are not persisted.
                if (!FrameHashCache.this.sessionCounts.containsKey(key)) {
                    FrameHashCache.this.sessionCounts.put(key, FrameHashCache.this.snapshotCounts());
                }
                JSONObject json = new JSONObject(FrameHashCache.this.sessionCounts);
                File file = new File(SdkCore.getApplicationContext().getFilesDir(), FrameHashCache.cacheFileName);
                FileWriter fileWriter = new FileWriter(file);
                try {
                    fileWriter.write(json.toString());
                    fileWriter.close();
                } catch (Throwable e) {
                    try {
                        fileWriter.close();
                    } catch (Throwable closeError) {
                        e.addSuppressed(closeError);
                    }
                    throw e;
                }
            } catch (Throwable e) {
                // saving is best-effort; failures are ignored
            }
        }
    }

    /**
     * startTime is fixed here, so every summary and save of this instance uses the same session
     * key.
     */
    public FrameHashCache() {
        this.hashTimestamps = new ConcurrentHashMap<>();
        this.timeStats = new TimeStats();
        this.executor = Executors.newCachedThreadPool();
        this.startTime = System.currentTimeMillis();
        this.hashBuilder = new StringBuilder();
    }

    /**
     * Rebuilds sessionCounts from the sessions in the cache file that are still within the expiry
     * window.
     */
    public class CacheLoader implements Runnable {
        private CacheLoader() {
        }

        @Override // java.lang.Runnable
        public void run() {
            try {
                // Cleared first, so sessions that are missing from the file or now too old drop
                // out; if there is no context or no file, the map stays empty.
                FrameHashCache.this.sessionCounts.clear();
                Context applicationContext = SdkCore.getApplicationContext();
                if (applicationContext != null) {
                    File file = new File(applicationContext.getFilesDir(), FrameHashCache.cacheFileName);
                    if (file.exists()) {
                        StringBuilder content = new StringBuilder();
                        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                            while (true) {
                                String line = reader.readLine();
                                if (line == null) {
                                    break;
                                }
                                content.append(line);
                                content.append(DeviceSdk.decodeString("=4GXx4GX"));
                            }
                        } catch (Exception e) {
                            CaptureLogger.logError(e);
                        }
                        // Parses whatever was read, since a read error above is only logged.
                        // Invalid JSON is caught by the outer handler, which leaves sessionCounts
                        // empty.
                        JSONObject json = new JSONObject(content.toString());
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Keys are session start times in ms; a key that is not a number
                            // throws and ends the load, keeping the sessions already added.
                            long savedAt = Long.parseLong(key);
                            // skip sessions older than the expiry window
                            if (System.currentTimeMillis() - savedAt > FrameHashCache.this.expiryHours * 3600000L) {
                                // With 24 hours the limit is 86,400,000 ms, so a session saved 25
                                // hours ago is skipped; the long literal keeps the product from
                                // overflowing int.
                                continue;
                            }
                            JSONObject countsJson = json.getJSONObject(key);
                            ConcurrentHashMap<String, Integer> counts = new ConcurrentHashMap<>();
                            Iterator<String> hashes = countsJson.keys();
                            while (hashes.hasNext()) {
                                String hash = hashes.next();
                                // A count that is not an integer throws and ends the load in the
                                // same way.
                                counts.put(hash, countsJson.getInt(hash));
                            }
                            FrameHashCache.this.sessionCounts.put(key, counts);
                        }
                    }
                }
            } catch (Throwable e) {
                CaptureLogger.logError(e);
            }
        }
    }
}
