/*
 * Lists genres with name and song count and forwards clicks and long presses to a RowClickListener
 * by adapter position. Unlike the payload-based album and artist lists, each change of the
 * selected or playing id calls notifyDataSetChanged. Every row is then bound in full, recomputing
 * both colours from the ids. setIds assigns the ids without a notify, so they show at the next
 * full bind.
 */
package mr.dzianis.music_player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mr.dzianis.music_player.R;
import mr.dzianis.music_player.ui.BackgroundView;
import mr.dzianis.music_player.util.ThemeTint;

public class GenreAdapter extends RecyclerView.Adapter<GenreAdapter.GenreViewHolder> {

    /**
     * Null until setItems, and the count is 0 meanwhile.
     */
    private List<GenreEntry> items;

    /**
     * -1 means none; matched against GenreEntry.id in onBindViewHolder.
     */
    private long selectedId = -1;
    private long playingId = -1;

    private LayoutInflater inflater;
    private RowClickListener listener;

    public GenreAdapter(Context context, RowClickListener listener) {
        // The context is not kept.
        this.listener = listener;
    }

    public GenreEntry getItem(int position) {
        return items == null ? null : items.get(position);
    }

    public void setItems(List<GenreEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(GenreViewHolder holder, int position) {
        GenreEntry item = items.get(position);
        holder.nameView.setText(item.name);
        // A zero or negative song count leaves the label empty.
        holder.countView.setText(item.songCount > 0 ? String.valueOf(item.songCount) : "");
        // Attribute 3 for the playing genre, 0 otherwise; set on every bind because holders are
        // reused.
        holder.nameView.setTextColor(ThemeTint.getResolvedAttr(item.id == playingId ? 3 : 0));
        // Colour 0 removes a selection highlight left from the holder's previous row.
        holder.background.setBackColor(item.id == selectedId ? ThemeTint.getResolvedAttr(4) : 0);
    }

    @Override
    public GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_f_genre, parent, false);
        return new GenreViewHolder(view);
    }

    public void setPlayingId(long playingId) {
        if (this.playingId != playingId) {
            this.playingId = playingId;
            // Rebinds all rows, texts included, even though only the colours depend on this id.
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // View type 0 is the only type, and up to 21 spare holders of it are kept.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 21);
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Requires items to be set.
        return items.get(position).id;
    }

    public void setSelectedId(long selectedId) {
        if(this.selectedId != selectedId) {
            this.selectedId = selectedId;
            notifyDataSetChanged();
        }
    }

    public void setIds(long selectedId, long playingId) {
        // No notify; rows show these ids after their next bind.
        this.selectedId = selectedId;
        this.playingId = playingId;
    }

    public class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView nameView;
        TextView countView;
        ImageView iconView;
        private BackgroundView background;

        GenreViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.for_bg);
            nameView = itemView.findViewById(R.id.genre);
            countView = itemView.findViewById(R.id.amount_songs);
            iconView = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener != null) {
                int position = getAdapterPosition();
                // Drops -1 (NO_POSITION) and any index past the current list.
                if(position > -1 && position < items.size())
                    listener.onItemClick(v, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if(listener != null) {
                int position = getAdapterPosition();
                if(position > -1 && position < items.size())
                    return listener.onItemLongClick(v, position);
            }
            // The long press stays unconsumed when there is no listener or no valid position.
            return false;
        }
    }
}
