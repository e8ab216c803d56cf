/*
 * Background half of setting a ringtone, started on its own thread by UiHelper.setRingtone.
 * sourcePath receives the ringtone directory from setRingtone. If that directory exists, the task
 * copies the track file to ringtonePath and passes it to the media scanner. Otherwise it posts an
 * I/O error to the UI thread.
 */
package mr.dzianis.music_player.util;

import android.app.Activity;

import mr.dzianis.music_player.track.Track;

final class SetRingtoneTask implements Runnable {

    final String sourcePath;
    final Track song;
    final String ringtonePath;
    final Activity activity;

    SetRingtoneTask(String sourcePath, Track song, String ringtonePath, Activity activity) {
        this.sourcePath = sourcePath;
        this.song = song;
        this.ringtonePath = ringtonePath;
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean sourceExists = FileUtils.fileExists(sourcePath);
        // The && skips the copy when the directory is missing, and a failed copy takes the same
        // error path.
        boolean success = sourceExists && FileUtils.copyFileToPath(song.getPath(), ringtonePath);
        if (success) {
            UiHelper.scanRingtone(activity, ringtonePath, song.album);
        } else {
            activity.runOnUiThread(new ReportIoErrorTask(this));
        }
    }
}
