package mr.dzianis.music_player.adapter;

import android.view.View;

/**
 * Click and long-click on a library list row, by adapter position.
 */
public interface RowClickListener {
    void onItemClick(View view, int position);

    boolean onItemLongClick(View view, int position);
}
