// Stand-in for the analytics service's custom event: the app names it by a shrunk name and no
// registry serves it. Written from the callers (util/Logger, util/UploadTask): only the name.
package com.crashlytics.android.a;

public final class t {
    final String name;

    public t(String name) {
        this.name = name;
    }
}
