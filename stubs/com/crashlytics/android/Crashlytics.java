// Stand-in for the crash-reporting service's client (log calls): no registry serves it. Written
// from the callers (util/Logger); it only writes to Log.
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {
    private static final String TAG = "CrashLog";

    /** Logs a message. */
    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /** Logs a caught exception. */
    public static void logException(Throwable t) {
        Log.w(TAG, t);
    }

    /** Logs a message with a priority and a tag. */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, TAG + ": " + tag, String.valueOf(msg));
    }
}
