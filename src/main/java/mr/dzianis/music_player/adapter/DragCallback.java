package mr.dzianis.music_player.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * ItemTouchHelper callback for reordering rows by dragging up or down. Drags are started by the
 * caller (ItemTouchHelper.startDrag), not by a long press; swiping is off. Every step is passed to
 * onItemMove, and when the row is released onItemDropped gets the first and the last position of
 * the whole drag, if the row moved.
 */
public class DragCallback extends ItemTouchHelper.Callback {

    public interface ItemMoveListener {
        boolean onItemMove(int fromPosition, int toPosition);

        void onItemDropped(int fromPosition, int toPosition);

        void onItemSelected(RecyclerView.ViewHolder holder);

        void onItemCleared(RecyclerView.ViewHolder holder);
    }

    private final ItemMoveListener listener;
    private int dragFrom = -1, dragTo = -1;

    public DragCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target) {
        int from = holder.getAdapterPosition(), to = target.getAdapterPosition();
        if (!listener.onItemMove(from, to)) return false;
        if (dragFrom < 0) dragFrom = from;
        dragTo = to;
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder holder, int actionState) {
        super.onSelectedChanged(holder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) listener.onItemSelected(holder);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
        super.clearView(recyclerView, holder);
        listener.onItemCleared(holder);
        if (dragFrom > -1 && dragFrom != dragTo) listener.onItemDropped(dragFrom, dragTo);
        dragFrom = dragTo = -1;
    }
}
