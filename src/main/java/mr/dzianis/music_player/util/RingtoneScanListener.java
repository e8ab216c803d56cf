/*
 * Finishes the set-ringtone flow once the media scanner has indexed the copied file. Below Android
 * Q it first rewrites the media-store row for that file path, giving it the title and flagging it
 * as ringtone, notification and alarm rather than music. It then makes the scanned uri the default
 * ringtone and hands the outcome to a ShowScanResultTask on the activity's UI thread.
 */
package mr.dzianis.music_player.util;

import android.app.Activity;
import android.content.ContentValues;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

final class RingtoneScanListener implements MediaScannerConnection.OnScanCompletedListener {

    final String title;
    final Activity activity;

    RingtoneScanListener(String title, Activity activity) {
        this.title = title;
        this.activity = activity;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, title);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            // getContentUriForPath can return null, and then the row update is skipped but the
            // ringtone is still set.
            Uri mediaUri = MediaStore.Audio.Media.getContentUriForPath(path);
            if (mediaUri != null) {
                activity.getContentResolver().update(
                        mediaUri,
                        values,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{path});
            }
        }

        boolean ok = true;
        // Any exception from setting the default ringtone is caught and turned into the Error
        // result instead of propagating out of the scanner callback.
        try {
            RingtoneManager.setActualDefaultRingtoneUri(
                    activity,
                    RingtoneManager.TYPE_RINGTONE,
                    uri);
        } catch (Exception ignored) {
            ok = false;
        }

        String msg = ok ? "Done" : "Error";
        // The toast and the activity callback in ShowScanResultTask need the UI thread, so the
        // result is posted there.
        activity.runOnUiThread(new ShowScanResultTask(this, msg, ok));
    }
}
