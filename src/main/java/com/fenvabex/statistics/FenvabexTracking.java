/*
 * Events are only written to the log: ("pay","a","b") logs track pay [a, b].
 */
package com.fenvabex.statistics;

import com.fenvabex.utils.LogUtils;

import java.util.Arrays;

public class FenvabexTracking {
    public static void trackThirdPlatformPayEvent(String event, String... params) {
        LogUtils.I("track " + event + " " + Arrays.toString(params));
    }
}
