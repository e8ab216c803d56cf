package mr.dzianis.music_player.util;

import android.content.Intent;

import mr.dzianis.music_player.App;
import mr.dzianis.music_player.MusicDatabase;

class ScanResultHandler implements MediaScanQueue.ScanCallback {

    final StorageScanner owner;

    ScanResultHandler(StorageScanner owner) {
        this.owner = owner;
    }

    @Override
    public void onFileScanned(String path) {
        // The counter is updated here, and the listener update goes to the main-looper handler.
        ++owner.processed;

        owner.handler.post(owner.updateTask);
    }

    @Override
    public void onFinished(boolean aborted) {
        // An abort gives 0 and skips the steps below; otherwise state 6 is reported, then fixing
        // the stored durations gives 7.
        owner.state = aborted ? 0 : 6;
        owner.scanTask = null;

        UiHelper.runOnUiThread(() -> owner.notifyListener());

        if (owner.state == 6) {
            MusicDatabase.getInstance(App.getInstance()).fixMissingDurations();

            owner.state = 7;
            UiHelper.runOnUiThread(() -> owner.notifyListener());
            // The library pages reload, as after any change to the device's media.
            App.broadcast(new Intent(App.ACTION_MEDIA_CHANGED));

            App.getInstance().releaseScanner();

            // The event is sent only when more than 3 files were due for scanning.
            if (owner.getTotal() > 3)
                Logger.sendEvent("WHlt90OzYvYx3hmXOLdIgA==");
        }

    }
}
