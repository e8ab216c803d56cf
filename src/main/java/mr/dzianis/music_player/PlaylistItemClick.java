/*
 * Handles a click on a target playlist: it looks up the playlist's id at the clicked position,
 * adds the stored tracks to it, then clears the track list selection and updates the toolbar.
 */
package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import mr.dzianis.music_player.adapter.PlaylistItem;

class PlaylistItemClick implements AdapterView.OnItemClickListener {
    final List items;
    final ActivityMain activity;
    final List tracks;

    PlaylistItemClick(ActivityMain activity, List items, List tracks) {
        this.activity = activity;
        this.items = items;
        this.tracks = tracks;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes items directly, so items must be in the same order as the rows the
        // list shows.
        long playlistId = ((PlaylistItem) this.items.get(position)).id;
        this.activity.addToPlaylist(playlistId, this.tracks);
        this.activity.tracksAdapter.removeSelectionRange();
        this.activity.updateToolbar();
    }
}
