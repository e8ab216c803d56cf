/*
 * When a requested media scan of a file finishes, passes the file's path to
 * ActivityMain.onFileScanned; the content URI the scanner reports is not used.
 */
package mr.dzianis.music_player;

import android.media.MediaScannerConnection;
import android.net.Uri;

class MediaScanListener
    implements MediaScannerConnection.OnScanCompletedListener
{

    final ActivityMain activity;

    MediaScanListener(ActivityMain activitymain)
    {
        activity = activitymain;
    }

    @Override
    public void onScanCompleted(String path, Uri uri)
    {
        activity.onFileScanned(path);
    }
}
