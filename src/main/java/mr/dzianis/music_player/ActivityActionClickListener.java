/*
 * Click listener bound to one track: any click on its view asks the activity to perform the action
 * for that track.
 */
package mr.dzianis.music_player;

import android.view.View;

import mr.dzianis.music_player.track.Track;

class ActivityActionClickListener implements View.OnClickListener {
    final ActivityMain activity;
    final Track track;

    ActivityActionClickListener(ActivityMain activity, Track track) {
        this.activity = activity;
        this.track = track;
    }

    @Override
    public void onClick(View view) {
        activity.performAction(track);
    }
}
