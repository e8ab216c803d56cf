// Stand-in for the crash-reporting service's client (log calls): the app names it by a shrunk
// name and no registry serves it. Written from the callers (util/Logger); it only writes to Log.
package com.crashlytics.android;

import android.util.Log;

public final class a_2 {
    private static final String TAG = "CrashLog";

    /** Logs a message. */
    public static void a(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /** Logs a caught exception. */
    public static void a(Throwable t) {
        Log.w(TAG, t);
    }

    /** Logs a message with a priority and a tag. */
    public static void a(int priority, String tag, String msg) {
        Log.println(priority, TAG + ": " + tag, String.valueOf(msg));
    }
}
