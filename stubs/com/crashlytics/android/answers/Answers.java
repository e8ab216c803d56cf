// Stand-in for the analytics service's client (custom events): no registry serves it. Written
// from the callers (util/Logger, util/UploadTask); it only writes each event to Log.
package com.crashlytics.android.answers;

import android.util.Log;

public final class Answers {
    private static final Answers instance = new Answers();

    /** The shared instance. */
    public static Answers getInstance() {
        return instance;
    }

    /** Logs a custom event. */
    public void logCustom(CustomEvent event) {
        Log.i("Analytics", "event: " + event.name);
    }
}
