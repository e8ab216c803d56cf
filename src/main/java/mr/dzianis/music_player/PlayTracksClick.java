package mr.dzianis.music_player;

import android.view.View;

import java.util.List;

/**
 * On each click, passes the list given at construction to playTracks.
 */
class PlayTracksClick implements View.OnClickListener {
    final ActivityMain activity;
    final List items;

    PlayTracksClick(ActivityMain activity, List items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public void onClick(View v) {
        ActivityMain.playTracks(activity, items);
    }
}
