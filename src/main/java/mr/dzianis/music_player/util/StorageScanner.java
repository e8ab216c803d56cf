/*
 * Drives a folder browser and rescan over removable storage. A root is chosen and its subfolders
 * are browsed. scanDirectory then counts, on a worker thread, the media files whose disk listing
 * and database rows differ, and beginScan hands both arrays to a MediaScanQueue. That queue's
 * ScanResultHandler bumps processed and advances state. The shared int state means -1 before a
 * root is set, 1 while counting, 2 or 3 when counting is done, 4 and 5 while scanning, 6 and 7
 * when finished, and 0 when idle, empty or aborted.
 */
package mr.dzianis.music_player.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.List;

import mr.dzianis.music_player.App;
import mr.dzianis.music_player.MusicDatabase;
import mr.dzianis.music_player.R;
import mr.dzianis.music_player.track.NameSize;

public class StorageScanner {

    private String rootPath = "", currentPath = "";

    private List<FileUtils.FolderItem> entries;

    /**
     * Current scanner state, reported to the listener.
     */
    int state = -1;
    /**
     * Back reference to current scanning object.
     */
    MediaScanQueue scanTask;

    /**
     * Current path we are going to scan files in.
     */
    private String scanPath = "";

    /**
     * Total files to track while performing scan.
     */
    private int total;

    private NameSize[] scannedFiles, savedFiles;

    private ScanListener listener;

    Handler handler;

    {
        // Bound to the main looper, so updateTask posted from the scan callback notifies the
        // listener on the UI thread.
        handler = new Handler(Looper.getMainLooper());
    }

    Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            notifyListener();
        }
    };

    private ScanResultHandler callback = new ScanResultHandler(this);

    private void showFormatted(int msgId, Object... params) {
        // Strings are resolved through the app's locale context.
        showMsg(AppPrefs.applyLocaleContext(App.getContext()).getString(msgId, params));
    }

    private void showToast(int msgId, boolean longToast) {
        if (longToast)
            UiHelper.showLongToast(msgId);
        else
            UiHelper.showShortToast(AppPrefs.applyLocaleContext(App.getContext()).getText(msgId));
    }

    private void dispatchState() {

        if (state == -1) {
            // No root yet: no volume gives a toast, one volume opens directly, and several go to
            // the listener to pick from.
            String[] paths = FileUtils.listRemovableVolumePaths(App.getInstance());

            if (paths.length == 0)
                showToast(R.string.sdscan_no_sd_path, true);
            else if (paths.length == 1) {
                setRoot(paths[0]);
            } else {
                ScanListener l = this.listener;

                if (l != null)
                    l.onRootsFound(paths);
            }

        } else {
            ScanListener l = this.listener;

            if (l != null) {
                l.onFolderChanged(rootPath, scanPath, entries);

                // A listener attached mid-scan sees 4 before 5, the same order beginScan reports.
                if (state == 5)
                    l.onStateChanged(4);

                l.onStateChanged(state);
            }
        }
    }

    final void notifyListener() {
        ScanListener l = this.listener;

        if (l != null)
            l.onStateChanged(this.state);
    }

    public boolean isReady() {
        return this.state == 5;
    }

    public boolean isActive() {
        // Covers states 1 to 6; -1, 0 and 7 count as inactive.
        return this.state >= 1 && this.state < 7;
    }

    public int getRemaining() {
        return this.total - this.processed;
    }

    public int getProcessed() {
        return this.processed;
    }

    /**
     * Incremented by ScanResultHandler for each file and reset to 0 by beginScan; total 10 with 3
     * done leaves 7 remaining.
     */
    int processed;

    public void resetState() {
        state = 0;
        notifyListener();
    }

    public void beginScan() {
        processed = 0;
        // Listeners see 4 and then 5 is set silently. The queue uses the arrays that loadFiles
        // stored, so scanDirectory must have completed first.
        state = 4;
        notifyListener();
        state = 5;

        scanTask = new MediaScanQueue(scannedFiles, savedFiles);
        scanTask.start(App.getInstance(), callback);
    }

    public void detach() {
        this.listener = null;

        // Outside a scan (states -1, 0, 7) the scanner is released at once. During one, it stays
        // so the queue callback can finish and release it.
        if (0 >= state || state >= 7)
            App.getInstance().releaseScanner();
    }

    public int getTotal() {
        return total;
    }

    public void setListener(ScanListener l) {
        this.listener = l;
        // Replays the current folder and state to the new listener.
        dispatchState();
    }

    public void openFolder(int index) {
        if (index > -1 && index < entries.size()) {
            FileUtils.FolderItem i = entries.get(index);
            navigateTo(i.parentPath + "/" + i.name);
        }
    }

    public String getScanPath() {
        return scanPath;
    }

    public int getState() {
        return this.state;
    }

    public void scanDirectory(String path) {
        this.scanPath = path;

        // An empty path still becomes scanPath but starts nothing.
        if (path.isEmpty()) return;
        if (!new File(path).exists()) {
            showToast(R.string.sdscan_no_such_path, false);
            return;
        }

        state = 1;
        notifyListener();

        new Thread(() -> {
            // Listing files and querying the database runs off the UI thread.
            loadFiles(path);

            UiHelper.runOnUiThread(() -> {
                // Zero mismatches means there is nothing to scan, and the scanner returns to state
                // 0.
                if (StorageScanner.this.total == 0) {
                    state = 0;
                    showFormatted(R.string.sdscan_nothing_scan, path);

                } else {
                    state = 2;

                    ScanListener l = listener;

                    // With a listener, state 2 is reported here and 3 through notifyListener
                    // below; without one, state stays 2.
                    if (l != null) {
                        l.onStateChanged(state);
                        state = 3;
                    }

                }

                notifyListener();
            });

        }).start();

    }

    public void navigateUp() {
        String p = currentPath;

        // Stops once currentPath is no longer longer than rootPath, so navigation never climbs
        // above the root.
        if (p.length() > this.rootPath.length()) {
            int pos = p.lastIndexOf('/');

            if (pos > -1) {
                p = p.substring(0, pos);
                navigateTo(p);
            }
        }
    }

    public void setRoot(String path) {
        this.rootPath = path;
        navigateTo(path);
    }

    public void cancelScan() {
        MediaScanQueue task = scanTask;
        // Does nothing when no scan started or onFinished already cleared scanTask.
        if (task != null)
            task.cancel();
    }

    private void navigateTo(String path) {
        this.currentPath = path;
        this.scanPath = path;

        this.entries = FileUtils.listSubfolders(this.rootPath, path);

        ScanListener l = this.listener;
        if (l != null)
            l.onFolderChanged(this.rootPath, this.currentPath, this.entries);
    }

    private void showMsg(String str) {
        ScanListener l = this.listener;

        if (l != null)
            l.onError(str);
        else
            UiHelper.showMessage(str);
    }

    private void loadFiles(String path) {
        NameSize[] files, cached;
        files = FileUtils.listMediaFilesSorted(path);
        cached = MusicDatabase.getInstance(App.getInstance()).findFilesWithPrefix(path);
        // The number of files differing between the sorted disk listing and database rows under
        // this path becomes the scan's total.
        this.total = FileUtils.countMismatches(files, cached);
        this.scannedFiles = files;
        this.savedFiles = cached;
    }

    public interface ScanListener {
        void onFolderChanged(String rootPath, String currentPath, List<FileUtils.FolderItem> entries);

        void onRootsFound(String[] paths);

        void onError(String str);

        void onStateChanged(int state);
    }
}
