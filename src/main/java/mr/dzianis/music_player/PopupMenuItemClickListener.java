/*
 * Runs the action picked from a track's popup menu, choosing it by the dialog item id at the
 * clicked position. Some actions use the clicked track, and others use the activity's current key
 * with its track list. Opening the current tracks and opening the track's path also collapse the
 * controls panel. Unknown ids do nothing.
 */
package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.track.key.GroupKey;
import mr.dzianis.music_player.ui.dialogs.DialogItems;
import mr.dzianis.music_player.ui.slidinguppanel.SlidingUpPanelLayout;

class PopupMenuItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityMain activity;
    final DialogItems dialogItems;
    final Track track;

    PopupMenuItemClickListener(ActivityMain mainActivity, DialogItems itemsVar, Track item) {
        activity = mainActivity;
        dialogItems = itemsVar;
        track = item;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The ids come from dialogItems and not from the position, so the order of the menu rows
        // does not change which action runs.
        switch (dialogItems.getId(position)) {
            case 1:
                List<Track> tracks = activity.currentKey.tracks;
                // An empty list opens nothing and leaves the panel as it is.
                if (tracks.size() > 0) {
                    // A group id is passed only when the current key is of type 0, which is cast
                    // to GroupKey here. Every other key passes -1.
                    long groupId = activity.currentKey.isType(0) ? ((GroupKey) activity.currentKey).groupId : -1;
                    activity.openTracks(tracks, groupId);
                    activity.controlsPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    return;
                }
                return;
            case 2:
                activity.openTrack(track, 0);
                return;
            case 3:
                activity.openPath(track.getPath());
                activity.controlsPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                return;
            case 4:
                activity.handleTrack(track);
                return;
            case 5:
                ActivityMain mainActivity = activity;
                // Saves every track of the current key, not just the clicked one.
                ActivityMain.saveToPlaylist(mainActivity, mainActivity.currentKey, activity.currentKey.tracks);
                return;
            case 6:
                activity.processTrack(track);
                return;
            default:
                return;
        }
    }
}
