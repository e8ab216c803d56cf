/*
 * Click listener that plays its track at its list position through ActivityMain.playPlaylistTrack
 * with true as the last argument; the track and position are fixed when the listener is built.
 */
package mr.dzianis.music_player;

import android.view.View;

import mr.dzianis.music_player.track.Track;

class PlaylistTrackClick implements View.OnClickListener {
    final ActivityMain activity;
    final Track item;
    final int position;
    PlaylistTrackClick(ActivityMain activity, Track t, int position) {
        this.activity = activity;
        this.item = t;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        ActivityMain.playPlaylistTrack(this.activity, this.item, this.position, true);
    }
}
