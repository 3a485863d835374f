/*
 * Keeps the shared state of the token client: credentials, cached data, timestamps, init flags and
 * the caller's listeners. A remote "testing" value is loaded once per process on testingExecutor,
 * and refreshed from the server only when the stored copy is more than a day old. That value is
 * read as an &-separated key=value string that drives isDisabled and getDvdmDomain. notifyResult
 * fetches the token on a new thread and reports it to a single listener.
 */
package com.selnera;

import android.content.Context;

import com.galbenia.vangogh.bridge.config;
import com.galbenia.vangogh.face.DVTokenClient;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Process-wide singleton. Several fields are public and read or written without synchronization,
 * so only accessKey and secret go through synchronized accessors.
 */
public class TokenManager {
    private static TokenManager instance = new TokenManager();
    public byte[] cacheEncKey = null;
    public byte[] cacheEncData = null;
    public long lastDeviceReportTime = 0;
    public long lastConfigTime = 0;
    public String cacheDeviceKey = "";
    public String cacheDeviceValue = "";
    public long lastTokenRequestTime = 0;
    public boolean initCompleted = false;
    public boolean initInProgress = false;
    /**
     * Guards fetchTestingValue so the background load is submitted only once; nothing here resets
     * it to false.
     */
    private AtomicBoolean testingStarted = new AtomicBoolean(false);
    private boolean enabled = false;
    private String accessKey = "";
    private String secret = "";
    /**
     * Written by the testingExecutor task. Until testingDone becomes true, readers use the
     * persisted DVSPTESTING preference instead of this field.
     */
    private String testingResult = null;
    private boolean testingDone = false;
    public DVTokenClient.InitResultListener resultListener = null;
    public DVTokenClient.InitResultWithExceptionListener exceptionListener = null;
    /**
     * Two-party barrier: await returns only once two threads have reached it.
     */
    public CyclicBarrier initBarrier = new CyclicBarrier(2);
    public boolean barrierEnabled = false;

    private TokenManager() {
        // Starts 100000 ms in the past, so a check that compares against this time sees the last
        // accessKey request as already 100 s old at startup.
        lastTokenRequestTime = System.currentTimeMillis() - 100000;
        initCompleted = false;
        initInProgress = false;
    }

    public static TokenManager getInstance() {
        return instance;
    }

    public synchronized String getAccessKey() {
        return accessKey;
    }

    public synchronized void setAccessKey(String accessKey) {
        try {
            if (StringUtils.isEmpty(accessKey)) {
                return;
            }
            // Write-once: after a non-empty access key is stored, later calls are ignored. Empty
            // or null input never clears it.
            if (StringUtils.isNotEmpty(this.accessKey)) {
                return;
            }
            this.accessKey = accessKey;
        } catch (Throwable th) {
            Logger.logError(th);
        }
    }

    public synchronized String getSecret() {
        return secret;
    }

    public synchronized void setSecret(String secret) {
        try {
            if (StringUtils.isEmpty(secret)) {
                return;
            }
            // Same write-once rule as setAccessKey: the first non-empty secret wins.
            if (StringUtils.isNotEmpty(this.secret)) {
                return;
            }
            this.secret = secret;
        } catch (Throwable th) {
            Logger.logError(th);
        }
    }

    /**
     * A missing stored value or an error becomes "", so callers always get a non-null string.
     */
    public synchronized String getStoredSessionId(Context context) {
        try {
            String stored = DvPrefs.getString(context, "SPLASTSESSIONID");
            if (stored == null) {
                return "";
            }
            return stored;
        } catch (Throwable th) {
            Logger.logError(th);
            return "";
        }
    }

    /**
     * A null or empty id deletes the stored one rather than saving an empty string; after that,
     * getStoredSessionId returns "".
     */
    public synchronized void saveSessionId(Context context, String sessionId) {
        if (context == null) {
            return;
        }
        try {
            if (StringUtils.isNotEmpty(sessionId)) {
                DvPrefs.saveString(context, "SPLASTSESSIONID", sessionId);
            } else if (DvPrefs.contains(context, "SPLASTSESSIONID")) {
                DvPrefs.remove(context, "SPLASTSESSIONID");
            }
        } catch (Throwable th) {
            Logger.logError(th);
        }
    }

    /**
     * Returns null unless enabled, an access key is set, and the testing value has a "dvdm" parameter.
     */
    public String getDvdmDomain(Context context) {
        if (!enabled) {
            return null;
        }
        if (context == null) {
            return null;
        }
        try {
            if (StringUtils.isEmpty(accessKey)) {
                return null;
            }
            // The first read also starts the background load, so an early call usually sees only
            // the previously stored value.
            String testingValue = fetchTestingValue(context);
            if (!StringUtils.isEmpty(testingValue)) {
                // For example, a testing value of "dvsw=0&dvdm=x" yields "x"; when the key is
                // absent, the result is null.
                return extractParam(testingValue, "dvdm");
            }
            return null;
        } catch (Throwable th) {
            Logger.logError(th);
            return null;
        }
    }

    /**
     * Fails closed: a missing flag, context, key or testing value, or any error, means disabled.
     * Only a parsed dvsw of 0 enables. "dvsw=0" gives false, "dvsw=1" gives true, and "dvsw=abc"
     * throws NumberFormatException, which is caught and gives true.
     */
    public boolean isDisabled(Context context) {
        int dvsw;
        if (!enabled) {
            return true;
        }
        if (context == null) {
            return true;
        }
        try {
            if (StringUtils.isEmpty(accessKey)) {
                return true;
            }
            String testingValue = fetchTestingValue(context);
            if (StringUtils.isEmpty(testingValue)) {
                return true;
            }
            String dvswText = extractParam(testingValue, "dvsw");
            if (StringUtils.isEmpty(dvswText)) {
                return true;
            }
            dvsw = Integer.parseInt(dvswText);
        } catch (Throwable th) {
            Logger.logError(th);
            return true;
        }
        return dvsw != 0;
    }

    private String fetchTestingValue(final Context context) {
        if (context == null) {
            return null;
        }
        try {
            // compareAndSet lets exactly one caller schedule the load; every later call only reads
            // the current value.
            if (testingStarted.compareAndSet(false, true)) {
                ExecutorHolder.getInstance().testingExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            long currentTimeMillis = System.currentTimeMillis();
                            long lastTestingTime = DvPrefs.getLong(context, "DVSPLASTTESTINGTIME");
                            // Goes to the server only when the stored time is negative or more
                            // than 86400000 ms (24 hours) old. The timestamp is saved before the
                            // call, so a failing request is not retried until another day passes.
                            if (lastTestingTime < 0 || currentTimeMillis - lastTestingTime > 86400000) {
                                DvPrefs.saveLong(context, "DVSPLASTTESTINGTIME", currentTimeMillis);
                                String testingValue = config.testVangogh(accessKey);
                                testingResult = testingValue;
                                if (StringUtils.isNotEmpty(testingValue)) {
                                    DvPrefs.saveString(context, "DVSPTESTING", testingValue);
                                } else {
                                    // An empty answer removes the persisted copy, so an older
                                    // value is not reused after the server returns nothing.
                                    DvPrefs.remove(context, "DVSPTESTING");
                                }
                            } else {
                                testingResult = DvPrefs.getString(context, "DVSPTESTING");
                            }
                            // Set after testingResult is assigned, and skipped if the task throws,
                            // in which case readers keep using the persisted preference.
                            testingDone = true;
                        } catch (Throwable th) {
                            Logger.logError(th);
                        }
                    }
                });
            }
            if (!testingDone) {
                return DvPrefs.getString(context, "DVSPTESTING");
            }
            return testingResult;
        } catch (Throwable th) {
            Logger.logError(th);
            return null;
        }
    }

    private String extractParam(String query, String name) {
        if (StringUtils.isEmpty(query)) {
            return null;
        }
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        try {
            // Pairs split on "&" and then on "="; keys and values are trimmed, and the first
            // matching pair wins. A pair without exactly one "=" is skipped: "dvdm=" splits into
            // one part and "dvdm=a=b" into three.
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                String[] keyAndValue = pair.split("=");
                if (keyAndValue.length == 2 && keyAndValue[0].trim().equals(name)) {
                    return keyAndValue[1].trim();
                }
            }
            return null;
        } catch (Throwable th) {
            Logger.logError(th);
            return null;
        }
    }

    public void notifyResult(final Context context, final int resultCode, final Throwable error, final String request) {
        // Reflects only the code passed in, set before the token is fetched; a later fetch failure
        // does not change it.
        initCompleted = resultCode == 0;

        // Listeners are read once here, so changes to the public fields after this call do not
        // affect this notification.
        final DVTokenClient.InitResultListener listenerCopy = resultListener;
        final DVTokenClient.InitResultWithExceptionListener exceptionListenerCopy = exceptionListener;
        // 单开线程执行
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = ApiClient.getInstance(context).fetchToken(request);
                    String token = "";
                    if (answer != null) {
                        // A missing or empty token in the answer leaves token as "".
                        String answerToken = answer.optString("token", token);
                        boolean expired = answer.optBoolean("expired", false);
                        if (!StringUtils.isEmpty(answerToken)) {
                            token = answerToken;
                        }
                        int code = resultCode;
                        if (code == 0 && expired) {
                            // 已过期，返回码置为 25
                            code = 25;
                        }
                        // Only one listener is called: resultListener wins, and the exception
                        // listener is used only when resultListener is null.
                        if (listenerCopy != null) {
                            listenerCopy.onResult(token, code);
                        } else if (exceptionListenerCopy != null) {
                            exceptionListenerCopy.onResult(token, code, error);
                        }
                    } else {
                        // With no answer, the original resultCode is passed on unchanged, with no
                        // expiry check.
                        Logger.logInfo("runListener retTokenToUser jsonObject is null");
                        if (listenerCopy != null) {
                            listenerCopy.onResult("", resultCode);
                        } else if (exceptionListenerCopy != null) {
                            exceptionListenerCopy.onResult("", resultCode, error);
                        }
                    }
                } catch (Throwable th) {
                    // Exceptions thrown by the listeners themselves also end up here and are only
                    // logged.
                    Logger.logError(th);
                }
            }
        }).start();
    }
}
