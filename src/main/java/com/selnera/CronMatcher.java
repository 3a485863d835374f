/*
 * Decides whether the current minute, read in UTC, matches a five-field cron expression.
 * matchesNow splits the expression and turns each field into a set of allowed integers through
 * parseField. parseField screens the text with isValidPart, then expands comma-separated numbers
 * and ranges through parseValues, and matchesNow tests the current calendar fields against those
 * sets. Only plain numbers, ascending ranges, comma lists and a lone "*" are accepted; steps and
 * any other syntax make a field null, and every rejection or thrown error yields false instead of
 * an exception.
 */
package com.selnera;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class CronMatcher {

    /**
     * An expression equal to this string is refused outright by matchesNow instead of matching
     * every minute.
     */
    private final static String SINGLE_CRON_STAR="* * * * *";

    /**
     * Works on a clone so the caller's calendar keeps its zone; after the zone change, get()
     * recomputes the fields, so minute, hour and day are read in UTC.
     */
    private static Calendar toUtc(Calendar original) {
        Calendar calendar = (Calendar) original.clone();
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        return calendar;
    }

    /**
     * Expands one comma segment, so "3-6" gives {3,4,5,6} and "7" gives {7}. min and max are used
     * only for "*", so a number outside them is kept and simply never equals a current field
     * value.
     */
    private static Set<Integer> parseValues(String token, int min, int max) {
        Set<Integer> values = new HashSet<>();
        if (token.equals("*")) {
            // 通配符：添加范围内所有值
            for (int i = min; i <= max; i++) {
                values.add(i);
            }
        } else if (token.contains("-")) {
            // 范围表达式：如 1-5
            String[] parts = token.split("-");
            int start = Integer.parseInt(parts[0]);
            int end = Integer.parseInt(parts[1]);
            for (int i = start; i <= end; i++) {
                values.add(i);
            }
        } else {
            // 单个值：分钟、小时、日、月、星期
            values.add(Integer.parseInt(token));
        }
        return values;
    }

    /**
     * Returns null for any "/" or for text isValidPart rejects, which matchesNow treats as
     * unsupported; for example, minute field "0,15-17" yields {0,15,16,17}.
     */
    private static Set<Integer> parseField(String field, int min, int max) {
        Set<Integer> result = null;
        if (field.contains("/")) {
            Logger.logInfo("parsePart does not support step expression");
            return null;
        }
        if (!isValidPart(field)) {
            Logger.logInfo("parsePart invalid expression");
            return null;
        }

        result = new HashSet<>();
        if (field.equals("*")) {
            for (int i = min; i <= max; i++) {
                result.add(i);
            }
        } else {
            String[] ranges = field.split(",");
            for (String range : ranges) {
                Set<Integer> rangeValues = parseValues(range, min, max);
                result.addAll(rangeValues);
            }
        }
        return result;
    }


    /**
     * Requires each segment to be digits or a strictly ascending range, so "5-5" and "9-2" fail,
     * and so do empty segments such as "1,,2".
     */
    private static boolean isValidPart(String part) {
        if (part == null || part.isEmpty()) {
            return false;
        }
        if ("*".equals(part)) {
            return true;
        }

        // 正则表达式匹配所有部分的合法性
        String validPartPattern = "(\\d+|(\\d+)-(\\d+))(,(\\d+|(\\d+)-(\\d+)))*";
        if (!matchesPattern(part, validPartPattern)) {
            return false;
        }

        // 逐部分检查范围是否合法
        String[] segments = part.split(",");
        for (String segment : segments) {
            if (matchesPattern(segment, "(\\d+)-(\\d+)")) {
                String[] range = segment.split("-");
                int start = Integer.parseInt(range[0]);
                int end = Integer.parseInt(range[1]);
                if (start >= end) { // 起始值必须小于结束值
                    return false;
                }
            } else if (!matchesPattern(segment, "\\d+")) { // 单个数字也必须合法
                return false;
            }
        }
        return true;
    }

    /**
     * Compiles the pattern on every call and requires the whole input to match, not just a prefix.
     */
    private static boolean matchesPattern(String input, String pattern) {
        return Pattern.compile(pattern).matcher(input).matches();
    }

    /**
     * 判断当前时间是否匹配 Cron 表达式
     */
    public static boolean matchesNow(String cron) {
        try {
            if(StringUtils.isEqual(SINGLE_CRON_STAR,cron))
            {
                Logger.logInfo("Invalid crontab format: 5 star all match crontab");
                return false;
            }

            // Any run of whitespace separates fields, but leading whitespace produces an empty
            // first element and therefore a wrong length.
            String[] parts = cron.split("\\s+");
            if (parts.length != 5) {
                Logger.logInfo("Invalid crontab format: length wrong");

                return false;
            }


            Set<Integer> minute = parseField(parts[0], 0, 59);
            Set<Integer> hour = parseField(parts[1], 0, 23);
            Set<Integer> dayOfMonth = parseField(parts[2], 1, 31);
            Set<Integer> month = parseField(parts[3], 1, 12);
            Set<Integer> dayOfWeek = parseField(parts[4], 0, 6); // 周日为 0

            if(minute==null || hour==null || dayOfMonth==null || month==null ||dayOfWeek==null)
            {
                Logger.logInfo("simple crontab parser not supported expression");
                return false;
            }

            // Example: a Saturday at 14:30 UTC on day 5 of month 3 gives currentMinute 30,
            // currentHour 14, currentDay 5, currentMonth 3 (MONTH is 2) and currentWeekday 6
            // (DAY_OF_WEEK is 7).
            Calendar now = toUtc(Calendar.getInstance());
            int currentMinute = now.get(Calendar.MINUTE); // 当前分钟
            int currentHour = now.get(Calendar.HOUR_OF_DAY); // 当前小时，24小时制
            int currentDay = now.get(Calendar.DAY_OF_MONTH); // 当前日期（一个月中的某天）
            int currentMonth = now.get(Calendar.MONTH) + 1; // 当前月份（0-11，需要+1对齐1-12）
            int currentWeekday = now.get(Calendar.DAY_OF_WEEK) - 1; // 当前星期（1-7，需要-1对齐0-6，0为周日）

             // As in standard cron, day-of-month and day-of-week are OR-ed when both are restricted;
             // a "*" in one leaves the day to the other.
             return minute.contains(currentMinute) &&
                    hour.contains(currentHour) &&
                    (parts[2].equals("*") || parts[4].equals("*") ? dayOfMonth.contains(currentDay) && dayOfWeek.contains(currentWeekday)
                            : dayOfMonth.contains(currentDay) || dayOfWeek.contains(currentWeekday)) &&
                    month.contains(currentMonth);
        } catch (Throwable t) {
            // Overflow in parseInt, a null cron reaching split, or any other throwable is logged
            // and ends in false.
            Logger.logError(t);
        }
        return false;
    }

}
