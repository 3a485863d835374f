package com.selnera;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rule the identity jobs' time windows rest on: cron fields. */
@RunWith(RobolectricTestRunner.class)
public class IdentityRulesTest {
    @Test
    public void cronListsRangesAndDayFieldsMatchInUtcAndUnsupportedFormsNever() {
        // this UTC hour and the next, so an hour ending during the test changes no answer
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        String hours = hour + "," + (hour + 1) % 24;
        assertTrue(CronMatcher.matchesNow("0-29,30-59 " + hours + " * * *"));
        assertFalse(CronMatcher.matchesNow("* " + (hour + 2) % 24 + " * * *"));
        assertFalse(CronMatcher.matchesNow("* * 32 * *"));            // a "*" day of week leaves the day to the day of month
        assertFalse(CronMatcher.matchesNow("* * * * 7"));             // and a "*" day of month to the day of week
        assertTrue(CronMatcher.matchesNow("* * 32 * 0-6"));           // both restricted: either day matches
        assertFalse(CronMatcher.matchesNow("* * * * 5-5"));           // a range must increase
        assertFalse(CronMatcher.matchesNow("*/5 * * * *"));           // steps are not supported
        assertFalse(CronMatcher.matchesNow("* * * * *"));
        assertFalse(CronMatcher.matchesNow("* * * *"));
    }
}
