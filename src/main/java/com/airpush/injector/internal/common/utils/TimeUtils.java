package com.airpush.injector.internal.common.utils;

import java.util.Locale;

/**
 * Time formatting helpers
 */
public class TimeUtils {

    /**
     * @param time - time in ms
     * @return the time as "m:ss"
     */
    public static String longTimeToString(long time) {
        long seconds = time / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
