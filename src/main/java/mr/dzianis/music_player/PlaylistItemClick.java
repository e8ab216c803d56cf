package mr.dzianis.music_player;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import mr.dzianis.music_player.adapter.PlaylistItem;

class PlaylistItemClick implements AdapterView.OnItemClickListener {
    final List items;
    final ActivityMain activity;
    final List tracks;

    PlaylistItemClick(ActivityMain activity, List list, List list2) {
        this.activity = activity;
        this.items = list;
        this.tracks = list2;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes items, so the chooser must show that same list in the same order.
        long pl = ((PlaylistItem) this.items.get(position)).id;
        // Adds the captured tracks, then clears the selection.
        this.activity.addToPlaylist(pl, this.tracks);
        this.activity.tracksAdapter.removeSelectionRange();
        this.activity.updateToolbar();
    }
}
