/*
 * Click listener that passes its activity, group key and track list to
 * ActivityMain.removeFromPlaylist. All three are captured when the listener is built, and only the
 * list reference is stored.
 */
package mr.dzianis.music_player;

import android.view.View;

import java.util.List;

import mr.dzianis.music_player.track.key.GroupKey;

class RemoveFromPlaylistClick implements View.OnClickListener {
    final ActivityMain activity;
    final GroupKey item;
    final List tracks;

    RemoveFromPlaylistClick(ActivityMain activity, GroupKey item, List tracks) {
        this.activity = activity;
        this.item = item;
        this.tracks = tracks;
    }

    @Override
    public void onClick(View v) {
        ActivityMain.removeFromPlaylist(this.activity, this.item, this.tracks);
    }
}
