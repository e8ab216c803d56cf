// Stand-in for the analytics service's custom event: no registry serves it. Written from the
// callers (util/Logger, util/UploadTask): only the name.
package com.crashlytics.android.answers;

public final class CustomEvent {
    final String name;

    public CustomEvent(String name) {
        this.name = name;
    }
}
