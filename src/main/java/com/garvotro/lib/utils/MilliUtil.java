/*
 * Converts minutes to milliseconds.
 */
package com.garvotro.lib.utils;

public class MilliUtil {

    /**
     * Milliseconds in the given minutes, e.g. minutes(5) = 300000.
     */
    public static long minutes(int minutes) {
        // The 60L makes the product a long, so large minute counts don't overflow int.
        return minutes * 60L * 1000L;
    }
}
