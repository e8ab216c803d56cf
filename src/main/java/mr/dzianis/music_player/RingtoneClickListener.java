package mr.dzianis.music_player;

import android.view.View;

import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.util.Logger;
import mr.dzianis.music_player.util.UiHelper;

class RingtoneClickListener implements View.OnClickListener {
    final ActivityMain activity;
    final Track track;

    RingtoneClickListener(ActivityMain mainActivity, Track item) {
        activity = mainActivity;
        track = item;
    }

    public void onClick(View view) {

        // Clicks are ignored while the activity is busy. The list is refreshed afterwards so it
        // shows the action's result. The action ends the selection the long press began.
        activity.tracksAdapter.removeSelectionRange();
        if (activity.isBusy()) {
            return;
        }
        UiHelper.runTrackAction(activity, track);
        activity.tracksAdapter.notifyAllChanged(null);
        Logger.sendEvent("hFRLTht4lpd6JuTNCtGE1w==");

    }
}
