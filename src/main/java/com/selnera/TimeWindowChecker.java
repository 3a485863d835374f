package com.selnera;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

public class TimeWindowChecker {
    /**
     * Returns true if any cron expression stored under DVSPCRONDE matches the current time.
     * Malformed JSON logs an error and returns false.
     */
    public static boolean isCronMatched(Context context) {
        if (context == null) {
            return false;
        }
        String string = DvPrefs.getString(context, "DVSPCRONDE");
        if (StringUtils.isEmpty(string)) {
            Logger.logInfo("strCronTabDE is empty");
            return false;
        }
        try {
            JSONArray jSONArray = new JSONArray(string);
            for (int i = 0; i < jSONArray.length(); i++) {
                if (CronMatcher.matchesNow(jSONArray.getString(i))) {
                    return true;
                }
            }
        } catch (Throwable th) {
            Logger.logError(th);
        }
        return false;
    }

    /**
     * Each entry is "start&end" in yyyy-MM-dd HH:mm:ss, e.g. "2000-01-01 00:00:00&2000-01-02
     * 00:00:00". Returns true if now lies strictly between the two times for any entry.
     */
    public static boolean isDvdeInRange(Context context) {
        Date date;
        if (context == null) {
            return false;
        }
        String string = DvPrefs.getString(context, "DVSPDVDE");
        if (StringUtils.isEmpty(string)) {
            return false;
        }
        try {
            JSONArray jSONArray = new JSONArray(string);
            for (int i = 0; i < jSONArray.length(); i++) {
                String[] split = jSONArray.getString(i).split("&");
                if (split.length == 2) {
                    String str = split[0];
                    String str2 = split[1];
                    if (!StringUtils.isEmpty(str)) {
                        if (!StringUtils.isEmpty(str2)) {
                            // Uses the device default locale and time zone. Non-lenient parsing
                            // rejects values such as month 13.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            simpleDateFormat.setLenient(false);
                            Date date2 = null;
                            try {
                                date = simpleDateFormat.parse(str);
                                try {
                                    date2 = simpleDateFormat.parse(str2);
                                } catch (ParseException ignored) {
                                }
                            } catch (ParseException ignored2) {
                                date = null;
                            }
                            // An entry whose start is not before its end, or that does not parse,
                            // is skipped rather than failing the whole list.
                            if (date != null && date2 != null && date.compareTo(date2) < 0) {
                                Date now = new Date();
                                if (now.compareTo(date) > 0 && now.compareTo(date2) < 0) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored3) {
        }
        return false;
    }
}
