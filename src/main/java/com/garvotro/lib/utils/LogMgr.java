/*
 * Thin wrappers over android.util.Log that turn a null message into "null". The develop switch is
 * a compile-time constant, so code that tests it is fixed for each build.
 */
package com.garvotro.lib.utils;

import android.util.Log;

/**
 * The library's log. Develop mode (off in a release) adds error toasts, the develop-only error
 * states and the debug files.
 */
public class LogMgr {

    private static final boolean KDevelopMode = false;

    public static boolean isDevelopMode() {
        return KDevelopMode;
    }

    public static void d(String tag, String msg) {
        // String.valueOf keeps a null message from reaching Log.
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, Throwable e) {
        Log.d(tag, String.valueOf(e), e);
    }

    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e), e);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
