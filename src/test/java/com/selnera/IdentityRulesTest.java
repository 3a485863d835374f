package com.selnera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the identity jobs rest on: cron fields, IPv4 checks, user parameters. */
@RunWith(RobolectricTestRunner.class)
public class IdentityRulesTest {
    @Test
    public void cronListsRangesAndDayFieldsMatchInUtcAndUnsupportedFormsNever() {
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int other = (hour + 1) % 24;
        assertTrue(CronMatcher.matchesNow("0-29,30-59 " + other + "," + hour + " * * *"));
        assertFalse(CronMatcher.matchesNow("0-59 0-23 32 * *"));          // a "*" day of week leaves the day to the day of month
        assertFalse(CronMatcher.matchesNow("0-59 0-23 * * 7"));           // and a "*" day of month to the day of week
        assertTrue(CronMatcher.matchesNow("0-59 0-23 32 * 0-6"));         // both restricted: either day matches
        assertFalse(CronMatcher.matchesNow("* " + hour + " * * 5-5"));    // a range must increase
        assertFalse(CronMatcher.matchesNow("*/5 " + hour + " * * *"));    // steps are not supported
        assertFalse(CronMatcher.matchesNow("* * * * *"));
        assertFalse(CronMatcher.matchesNow("* " + hour + " * *"));
    }

    @Test
    public void ipv4NeedsFourOctetsUpTo255() {
        assertTrue(IpValidator.isValid("192.168.0.255"));
        assertFalse(IpValidator.isValid("192.168.0.256"));
        assertFalse(IpValidator.isValid("10.0.1"));
        assertFalse(IpValidator.isValid("01.2.3.4"));
        assertFalse(IpValidator.isValid(null));
    }

    @Test
    public void userParamsBecomeTextValues() throws Exception {
        Map<String, String> params = IpValidator.parseUserParams(new JSONObject("{\"uid\":7,\"name\":\"a\"}"));
        assertEquals(Map.of("uid", "7", "name", "a"), params);
        assertNull(IpValidator.parseUserParams(null));
    }
}
