/*
 * Validates the name typed for a new playlist. A name already in use shows a toast and returns
 * false. Otherwise it creates the playlist with the stored tracks and, for an id of 0 or more,
 * applies change flag 2, opens the playlist and returns true. A failed create returns false
 * without a message.
 */
package mr.dzianis.music_player;

import java.util.List;

import mr.dzianis.music_player.util.TextEditDialogs;
import mr.dzianis.music_player.util.UiHelper;

class NewPlaylistCallback implements TextEditDialogs.StringValidator {
    final ActivityMain activity;
    final List tracks;

    NewPlaylistCallback(ActivityMain activity, List tracks) {
        this.activity = activity;
        this.tracks = tracks;
    }

    @Override
    public boolean validate(String name) {
        if (this.activity.playlists.getAllPlaylistNames(true).contains(name)) {
            UiHelper.showLongToast(R.string.toast_pl_exists);
        } else {
            long playlist = this.activity.playlists.createPlaylist(name, this.tracks);
            if (playlist > -1) {
                ActivityMain.applyChanges(this.activity, 2);
                ActivityMain.openNewPlaylist(this.activity, playlist, 3);
                return true;
            }
        }
        return false;
    }
}
