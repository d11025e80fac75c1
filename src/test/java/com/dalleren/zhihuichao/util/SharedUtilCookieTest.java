/*
 * Checks that refreshing the stored session cookie rewrites its Expires part in UTC, whatever the
 * default time zone is named. The test stores a cookie, calls SharedUtil.updateCook and matches
 * the stored result against a fixed pattern.
 */
package com.dalleren.zhihuichao.util;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import standin.cloud.CloudServer;

import static org.junit.Assert.assertTrue;

/** The session cookie's expiry, refreshed at each session start (MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class SharedUtilCookieTest {

    @Test
    public void theRefreshedExpiryIsAWellFormedDateWhateverTheZoneIsCalled() {
        Context context = RuntimeEnvironment.getApplication();
        // The default zone is process-wide, so it is restored in finally even when an assertion
        // fails; otherwise later tests would run in the last zone set.
        TimeZone saved = TimeZone.getDefault();
        try {
            // "GMT+08:00 2024" and "CST 2024" at the end of Date.toString()
            for (String zone : new String[]{"GMT+08:00", "Asia/Shanghai"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(zone));
                SharedUtil.putCookie(context, CloudServer.cookie("t0"));
                SharedUtil.updateCook(context);
                String cookie = SharedUtil.getCookie(context);
                // Fixes the cookie name, value and Path and allows an optional space before UTC. A
                // zone name left in the date, as Date.toString() gives it, fails the match.
                assertTrue(zone + ": " + cookie, cookie.matches("zhihuichao_powerful=t0; Expires="
                        + "(Mon|Tue|Wed|Thu|Fri|Sat|Sun), \\d{2} [A-Z][a-z]{2} \\d{4} \\d{2}:\\d{2}:\\d{2} ?UTC; Path=/"));
            }
        } finally {
            TimeZone.setDefault(saved);
        }
    }
}
