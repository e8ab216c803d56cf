/*
 * Feeds files to the system media scanner one at a time, first the scanned array and then the
 * toDelete array, skipping null entries. start connects; the connection and each completed scan
 * call scanNext, which sends the next path or, past the end, calls finish to disconnect and
 * report. cancel and finish share the connection field under the object lock, and whichever runs
 * first decides which result the callback gets.
 */
package mr.dzianis.music_player.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import mr.dzianis.music_player.track.NameSize;

public class MediaScanQueue implements MediaScannerConnection.MediaScannerConnectionClient {

    private MediaScannerConnection connection;
    private NameSize[][] groups;
    private int groupIndex = 0;
    /**
     * Starts at -1 because scanNext increments before it reads.
     */
    private int trackIndex = -1;
    private volatile boolean cancelled = false;
    private ScanCallback callback;

    public MediaScanQueue(NameSize[] scanned, NameSize[] toDelete) {
        this.groups = new NameSize[][]{scanned, toDelete};
    }

    /**
     * With groups {[a, null], [b]}: the first call sends a; the next skips the null, runs off
     * group 0, resets to -1 in group 1 and recurses to send b; the one after leaves groupIndex at
     * 2 and calls finish(false). Both arrays must be non-null, since their lengths are read.
     */
    private void scanNext() {
        do {
            trackIndex++;
            if (trackIndex >= groups[groupIndex].length) {
                groupIndex++;
                if (groupIndex < groups.length) {
                    trackIndex = -1;
                    scanNext();
                    return;
                }
                break;
            }
            if (groups[groupIndex][trackIndex] == null) continue;
            else break;
        } while (true);
        if (groupIndex >= groups.length || trackIndex >= groups[groupIndex].length) {
            finish(false);
        } else {
            // The connection is null once finish has run, so a late call sends nothing.
            if (connection != null) {
                connection.scanFile(groups[groupIndex][trackIndex].name, null);
            }
        }
    }

    public void start(final Context context, final ScanCallback callback) {
        this.callback = callback;
        connection = new MediaScannerConnection(context, this);
        connection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        scanNext();
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // A cancel takes effect only when the scan in progress completes; this path disconnects
        // without a second report.
        if (cancelled) finish(true);
        else {
            callback.onFileScanned(path);
            scanNext();
        }
    }

    private void finish(boolean aborted) {
        MediaScannerConnection conn;
        synchronized (this) {
            conn = this.connection;
            this.connection = null;
        }
        if (conn != null) {
            conn.disconnect();
        }
        // A cancel that came first has reported the abort already.
        if (!aborted && !cancelled)
            callback.onFinished(false);
    }

    /**
     * Reports the abort only while the scan still runs; after the finish it does nothing.
     */
    public void cancel() {
        synchronized (this) {
            if (connection == null) return;
            this.cancelled = true;
        }
        callback.onFinished(true);
    }

    public interface ScanCallback {
        void onFileScanned(String path);

        void onFinished(boolean aborted);
    }
}
