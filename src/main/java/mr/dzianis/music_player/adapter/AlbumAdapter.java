/*
 * Shows album rows in a RecyclerView and reports taps and long presses to a RowClickListener by
 * position. setItems swaps the list and rebinds everything. setSelectedId and setPlayingId instead
 * send an Integer payload to every row, so the payload bind only recolours the background or the
 * title and leaves the texts and cover alone. Both ids start at -1 and are compared with
 * AlbumEntry.id at bind time. setIds changes them without notifying, so they show only after the
 * next full bind, such as setItems.
 */
package mr.dzianis.music_player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mr.dzianis.music_player.R;
import mr.dzianis.music_player.ui.BackgroundView;
import mr.dzianis.music_player.util.ThemeTint;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    /**
     * Null until setItems. The caller's list is held as is, so later changes to it appear only
     * after a notify.
     */
    private List<AlbumEntry> items;

    private long selectedId = -1;
    private long playingId = -1;

    private int layoutRes = R.layout.item_f_album;

    /**
     * Created from the first parent's context and reused for every later row.
     */
    private LayoutInflater inflater;
    private RowClickListener listener;

    public AlbumAdapter(Context context, RowClickListener listener) {
        this.listener = listener;
        ImageLoader.loadIcon(context, R.drawable.c_no_33);
    }

    public AlbumEntry getItem(int position) {
        // Null when no list is set; otherwise the position must lie inside the list.
        return items == null ? null : items.get(position);
    }

    public void setItems(List<AlbumEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutRes, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        AlbumEntry item = items.get(position);

        holder.titleView.setText(item.album);
        holder.artistView.setText(item.artist);
        holder.amountView.setText(String.valueOf(item.count));

        updateBackground(holder, item.id);
        updateTextColor(holder, item.id);
        ImageLoader.loadCover(holder.iconView, item.album, item.artist);
    }

    private void updateTextColor(AlbumViewHolder holder, long id) {
        // Attribute index 3 for the playing album, 0 for any other.
        int attr = id == playingId ? 3
                                   : 0;
        holder.titleView.setTextColor(ThemeTint.getResolvedAttr(attr));
    }

    public void setPlayingId(long playingId) {
        // An unchanged id returns early, so repeating it does not touch every row.
        if (this.playingId != playingId) {
            this.playingId = playingId;
            notifyAll(2);
        }
    }

    @Override
    public void onViewRecycled(AlbumViewHolder holder) {
        if (holder.iconView != null) ImageLoader.loadPlaceholder(holder.iconView);
    }

    private void updateBackground(AlbumViewHolder holder, long id) {
        // Colour 0 for unselected rows clears a highlight left on a reused holder.
        holder.background.setBackColor(id == selectedId ? ThemeTint.getResolvedAttr(4) : 0);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position, List<Object> payloads) {
        // Payloads apply in order. Non-Integer objects and Integers other than 1 or 2 are skipped,
        // leaving the row as it was.
        if (!payloads.isEmpty()) {
            AlbumEntry song = items.get(position);
            for (Object payload : payloads) {
                if (payload instanceof Integer) {
                    // 1: selection changed, 2: playing item changed
                    switch ((Integer) payload) {
                        case 1:
                            updateBackground(holder, song.id);
                            break;
                        case 2:
                            updateTextColor(holder, song.id);
                            break;
                    }
                }
            }
        } else {
            // No payload means a full bind; the base class forwards to the two-argument
            // onBindViewHolder.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // getItemViewType is not overridden, so type 0 covers every row, and the pool keeps up to
        // 21 spare holders of it.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 21);
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    private void notifyAll(Object payload) {
        // Overloads Object.notifyAll() by its parameter. It marks rows 0 to count-1 with the
        // payload, which is an empty range when no list is set.
        notifyItemRangeChanged(0, getItemCount(), payload);
    }

    public void setSelectedId(long selectedId) {
        if (this.selectedId == selectedId) {
            return;
        }
        this.selectedId = selectedId;
        notifyAll(1);
    }

    public void setIds(long selectedId, long playingId) {
        // Does not notify, so rows already bound keep their old colours until they are bound
        // again.
        this.selectedId = selectedId;
        this.playingId = playingId;
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView titleView, artistView, amountView;
        View iconView;
        private BackgroundView background;

        AlbumViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.for_bg);
            titleView = itemView.findViewById(R.id.album);
            artistView = itemView.findViewById(R.id.artist);
            amountView = itemView.findViewById(R.id.amount);
            iconView = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                // getAdapterPosition gives -1 while the holder is removed or waiting for layout,
                // and the size check rejects a position past a shorter list.
                if (position > -1 && position < items.size())
                    listener.onItemClick(v, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                if (position > -1 && position < items.size())
                    return listener.onItemLongClick(v, position);
            }
            // false leaves the long press unconsumed.
            return false;
        }
    }
}
