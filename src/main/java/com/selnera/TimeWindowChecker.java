/*
 * Answers two yes/no questions from JSON arrays stored in DvPrefs. The first asks whether any
 * stored cron expression matches the current moment. The second asks whether the current time lies
 * inside any stored start/end window. Both return false for a null context, an empty stored value
 * or unparseable JSON, and return true as soon as one entry matches.
 */
package com.selnera;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

public class TimeWindowChecker {
    public static boolean isCronMatched(Context context) {
        if (context == null) {
            return false;
        }
        // The stored value must be a JSON array of strings, each handed in order to
        // CronMatcher.matchesNow.
        String cronList = DvPrefs.getString(context, "DVSPCRONDE");
        if (StringUtils.isEmpty(cronList)) {
            Logger.logInfo("strCronTabDE is empty");
            return false;
        }
        // The try wraps the whole loop, so an exception on one entry ends the scan with false even
        // if a later entry would match.
        try {
            JSONArray crons = new JSONArray(cronList);
            for (int i = 0; i < crons.length(); i++) {
                if (CronMatcher.matchesNow(crons.getString(i))) {
                    return true;
                }
            }
        } catch (Throwable th) {
            Logger.logError(th);
        }
        return false;
    }

    public static boolean isDvdeInRange(Context context) {
        Date start;
        if (context == null) {
            return false;
        }
        String windows = DvPrefs.getString(context, "DVSPDVDE");
        if (StringUtils.isEmpty(windows)) {
            return false;
        }
        try {
            JSONArray windowList = new JSONArray(windows);
            for (int i = 0; i < windowList.length(); i++) {
                // Each entry is "start&end", both in yyyy-MM-dd HH:mm:ss. String.split drops
                // trailing empty parts, so "a&" yields one part and is skipped like any entry
                // without exactly two parts.
                String[] startAndEnd = windowList.getString(i).split("&");
                if (startAndEnd.length == 2) {
                    String startText = startAndEnd[0];
                    String endText = startAndEnd[1];
                    if (!StringUtils.isEmpty(startText)) {
                        if (!StringUtils.isEmpty(endText)) {
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            // Strict parsing rejects out-of-range fields such as month 13 instead
                            // of rolling them over. Times are read in the default time zone. A
                            // failed parse leaves that bound null and skips the entry.
                            format.setLenient(false);
                            Date end = null;
                            try {
                                start = format.parse(startText);
                                try {
                                    end = format.parse(endText);
                                } catch (ParseException ignored) {
                                }
                            } catch (ParseException ignored) {
                                start = null;
                            }
                            // The window counts only if start is strictly before end, and both
                            // bounds are exclusive: a current time exactly equal to start or end
                            // does not match.
                            if (start != null && end != null && start.compareTo(end) < 0) {
                                Date now = new Date();
                                if (now.compareTo(start) > 0 && now.compareTo(end) < 0) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
}
