/*
 * Takes a minimum track length in seconds from a number dialog, stores it in milliseconds, shows
 * it in the preference title and reloads the library.
 */
package mr.dzianis.music_player;

import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.TextEditDialogs;

class SettingsMinDurationListener implements TextEditDialogs.IntCallback {
    final SettingsFragment owner;

    SettingsMinDurationListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void accept(int val) {
        // Negative input is dropped. Example: 30 is stored as 30000 ms and shown as 30 seconds.
        if (val < 0) return;
        AppPrefs.setMinDurationMs(val * 1000);
        owner.minDurationPref.setTitle(owner.activity.getString(R.string.x_sec, val));
        owner.activity.reloadLibrary();
    }
}
