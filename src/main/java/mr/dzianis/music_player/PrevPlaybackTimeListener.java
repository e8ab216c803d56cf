package mr.dzianis.music_player;

import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.TextEditDialogs;

class PrevPlaybackTimeListener implements TextEditDialogs.IntCallback {
    final SettingsFragment owner;

    PrevPlaybackTimeListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void accept(int val) {
        // A negative value is ignored. Otherwise it is stored, then shown in the preference.
        if (val < 0) return;
        AppPrefs.setPrevPlaybackTime(val);
        owner.updatePrevPlaybackTime(val);
    }
}
