/*
 * Takes a minimum duration in seconds from a number dialog and stores it. It then refreshes the
 * fragment's button label, reloads its track list and reloads the main activity's library.
 */
package mr.dzianis.music_player;

import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.TextEditDialogs;

class AddTracksMinDurationListener implements TextEditDialogs.IntCallback {
    final AddTracksFragment fragment;

    AddTracksMinDurationListener(AddTracksFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(int v) {
        // Negative values are ignored.
        if (v < 0) {
            return;
        }
        // Seconds are stored as milliseconds, for example 30 becomes 30000.
        AppPrefs.setMinDurationMs(v * 1000);
        fragment.minDurButton.setText(fragment.activity.getString(R.string.x_more_sec, v));
        fragment.loadTracks();
        fragment.activity.reloadLibrary();
    }
}
