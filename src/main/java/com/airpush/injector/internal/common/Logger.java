package com.airpush.injector.internal.common;

import android.util.Log;

/**
 * Writes the SDK's events and errors to the Android log.
 */
public class Logger {
    private static final String TAG = "Injector";

    public static void logInternalEvent(String message) {
        Log.d(TAG, message);
    }

    public static void logInternalError(Throwable e) {
        Log.w(TAG, e.toString(), e);
    }

    public static void logCriticalError(Throwable e) {
        Log.e(TAG, e.toString(), e);
    }
}
