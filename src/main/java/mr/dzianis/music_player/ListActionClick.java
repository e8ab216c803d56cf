package mr.dzianis.music_player;

import android.view.View;

import java.util.List;

/**
 * Click handler that hands the list captured at construction to ActivityMain.
 */
class ListActionClick implements View.OnClickListener {
    final ActivityMain main;
    final List items;
    ListActionClick(ActivityMain main, List list) {
        this.main = main;
        this.items = list;

    }

    @Override
    public void onClick(View v) {
        ActivityMain.addSelectionToPlaylist(this.main, this.items);
    }
}
