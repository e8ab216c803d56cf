/*
 * Click listener that passes its stored activity and item list to
 * ActivityMain.addSelectionToPlaylist. Only the list reference is stored, so the click sees the
 * list's contents as they are at that moment.
 */
package mr.dzianis.music_player;

import android.view.View;

import java.util.List;

class AddToPlaylistClick implements View.OnClickListener {
    final ActivityMain main;
    final List items;
    AddToPlaylistClick(ActivityMain main, List items) {
        this.main = main;
        this.items = items;

    }

    @Override
    public void onClick(View v) {
        ActivityMain.addSelectionToPlaylist(this.main, this.items);
    }
}
