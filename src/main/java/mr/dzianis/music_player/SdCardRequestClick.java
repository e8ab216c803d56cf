/*
 * Click handler that records the track and index an action was meant for, then asks the user for
 * SD card access, so the activity can continue with that track once the answer comes back.
 */
package mr.dzianis.music_player;

import android.view.View;

import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.util.FileUtils;

class SdCardRequestClick implements View.OnClickListener {
    final ActivityMain activity;
    final Track item;
    final int index;
    /**
     * name is only passed on to requestSdCardAccess.
     */
    final String name;

    SdCardRequestClick(ActivityMain activity, Track track, int index, String name) {
        this.activity = activity;
        this.item = track;
        this.index = index;
        this.name = name;
    }

    @Override
    public void onClick(View v) {
        // Stored before the request so it is available when the result for REQUEST_SD_CARD
        // arrives.
        activity.pendingRequest = new ActivityMain.TrackRequest(this.item, this.index, false);
        // Must run after pendingRequest is set.
        FileUtils.requestSdCardAccess(this.activity, ActivityMain.REQUEST_SD_CARD, this.name);
    }
}
