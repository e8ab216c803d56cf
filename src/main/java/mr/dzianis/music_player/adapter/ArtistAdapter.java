/*
 * Lists artists with name and song count in a RecyclerView and passes clicks and long presses on
 * to a RowClickListener. The selected and playing ids start at -1 and are matched against
 * ArtistEntry.id. A change goes out to every row as payload 1 (background) or payload 2 (title
 * colour), so changing the selection does not rebind names or icons. Icon handling goes through
 * NoImageLoader, both on bind and on recycle.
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

public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ArtistViewHolder> {

    /**
     * Held by reference from setItems; until then it is null, which makes getItemCount 0.
     */
    private List<ArtistEntry> items;

    private long selectedId = -1;
    private long playingId = -1;

    private int layoutRes = R.layout.item_f_artist;
    private LayoutInflater inflater;
    private RowClickListener listener;

    public ArtistAdapter(Context context, RowClickListener listener) {
        this.listener = listener;
        // Called once with the g_artist_item drawable when the adapter is built; nothing here
        // keeps a result from it.
        NoImageLoader.loadIconNoop(context, R.drawable.g_artist_item);
    }

    public ArtistEntry getItem(int position) {
        return items == null ? null : items.get(position);
    }

    public void setItems(List<ArtistEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutRes, parent, false);
        return new ArtistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ArtistViewHolder holder, int position) {
        // A full bind sets both texts, both highlight states and the icon; payload updates skip
        // this method.
        ArtistEntry item = items.get(position);
        holder.titleView.setText(item.name);
        holder.songCountView.setText(String.valueOf(item.count));
        updateBackground(holder, item.id);
        updateTextColor(holder, item.id);
        // Receives the artist id and name along with the row's icon view.
        NoImageLoader.clearImageFor(holder.iconView, item.id, item.name);
    }

    private void updateTextColor(ArtistViewHolder holder, long id) {
        // The playing artist gets attribute 3 and every other row gets 0.
        int attr = id == playingId ? 3
                                   : 0;
        holder.titleView.setTextColor(ThemeTint.getResolvedAttr(attr));
    }

    public void setPlayingId(long playingId) {
        if (this.playingId != playingId) {
            this.playingId = playingId;
            // Payload 2 makes the payload bind run only updateTextColor.
            notifyAll(2);
        }
    }

    @Override
    public void onViewRecycled(ArtistViewHolder holder) {
        // Clears the icon as the holder enters the pool; the null check covers a layout without
        // R.id.icon.
        if (holder.iconView != null) NoImageLoader.clearImage(holder.iconView);
    }

    private void updateBackground(ArtistViewHolder holder, long id) {
        // Runs on every bind so that a reused holder loses an old selection colour.
        holder.background.setBackColor(id == selectedId ? ThemeTint.getResolvedAttr(4) : 0);
    }

    @Override
    public void onBindViewHolder(ArtistViewHolder holder, int position, List<Object> payloads) {
        // A row with several queued payloads applies each of them, and unknown values do nothing.
        if (!payloads.isEmpty()) {
            ArtistEntry item = items.get(position);
            for (Object payload : payloads) {
                if (payload instanceof Integer) {
                    // 1: selection changed, 2: playing item changed
                    switch ((Integer) payload) {
                        case 1:
                            updateBackground(holder, item.id);
                            break;
                        case 2:
                            updateTextColor(holder, item.id);
                            break;
                    }
                }
            }
        } else {
            // Empty payloads fall back to a full bind through the base class.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Keeps up to 21 recycled holders of view type 0, the only type this adapter produces.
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
        // Covers every current row; with no list the count is 0 and nothing is marked.
        notifyItemRangeChanged(0, getItemCount(), payload);
    }

    public void setSelectedId(long selectedId) {
        // Only a real change notifies, with payload 1, so just the backgrounds are redrawn.
        if (this.selectedId != selectedId) {
            this.selectedId = selectedId;
            notifyAll(1);
        }
    }

    public void setIds(long selectedId, long playingId) {
        // Sets both ids without a notify, so the rows match them only after setItems or another
        // full rebind.
        this.selectedId = selectedId;
        this.playingId = playingId;
    }

    /**
     * An inner class, so its handlers see the adapter's listener and current items.
     */
    public class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView titleView, songCountView;
        ImageView iconView;
        private BackgroundView background;

        ArtistViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.for_bg);
            titleView = itemView.findViewById(R.id.artist);
            songCountView = itemView.findViewById(R.id.amount_songs);
            iconView = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                if (position > -1 && position < items.size())
                    listener.onItemClick(v, position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                // Position -1 means the holder is not tied to an adapter slot, and the upper bound
                // guards against a list that shrank.
                if (position > -1 && position < items.size())
                    return listener.onItemLongClick(v, position);
            }
            return false;
        }
    }
}
