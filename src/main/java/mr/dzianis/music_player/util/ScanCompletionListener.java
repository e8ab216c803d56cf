/*
 * Turns the media scanner's completion into a ScanDoneTask posted through UiHelper.post; the path
 * and URI it receives are not used.
 */
package mr.dzianis.music_player.util;

import android.media.MediaScannerConnection;
import android.net.Uri;

class ScanCompletionListener implements MediaScannerConnection.OnScanCompletedListener {
    final TagEditor owner;

    ScanCompletionListener(TagEditor p) {
        owner = p;
    }

    @Override
    public void onScanCompleted(final String path, final Uri uri) {
        UiHelper.post(new ScanDoneTask(this));
    }
}
