package mr.dzianis.music_player.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reads and restores how far a row sits below the top of a list, so the row stays in place while
 * the rows above it change. The list needs a LinearLayoutManager.
 */
class ScrollKeeper {

    /** Top of the row at position below the list's top padding, or 0 when it is not laid out. */
    static int getOffset(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? 0 : holder.itemView.getTop() - list.getPaddingTop();
    }

    static void restoreOffset(RecyclerView list, int position, int offset) {
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, offset);
    }
}
