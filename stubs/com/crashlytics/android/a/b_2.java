// Stand-in for the analytics service's client (custom events): the app names it by a shrunk name
// and no registry serves it. Written from the callers (util/Logger, util/UploadTask); it only
// writes each event to Log.
package com.crashlytics.android.a;

import android.util.Log;

public final class b_2 {
    private static final b_2 instance = new b_2();

    /** The shared instance. */
    public static b_2 r() {
        return instance;
    }

    /** Logs a custom event. */
    public void a(t event) {
        Log.i("Analytics", "event: " + event.name);
    }
}
