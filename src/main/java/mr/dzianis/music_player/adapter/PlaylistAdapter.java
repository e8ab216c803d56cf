/*
 * Lists playlists in a RecyclerView with a title, a count or total duration, and an icon for
 * built-in entries, forwarding clicks and long presses by position to a RowClickListener. The
 * selected and playing ids start at -1 and are compared with PlaylistItem.id on every full bind.
 * Their setters call notifyDataSetChanged on a real change, while setIds only stores them. The
 * count label reads AppPrefs.isDurationMode at bind time, so switching that preference shows after
 * the next rebind.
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
import mr.dzianis.music_player.MusicDatabase;
import mr.dzianis.music_player.ui.BackgroundView;
import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.ThemeTint;
import mr.dzianis.music_player.util.TimeFormat;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder> {

    /**
     * Held by reference from setItems; while it is null, getItemCount is 0 and getItem returns
     * null.
     */
    private List<PlaylistItem> items;

    private long selectedId = -1;
    private long playingId = -1;

    private LayoutInflater inflater;
    private RowClickListener listener;

    public PlaylistAdapter(Context context, RowClickListener listener) {
        this.listener = listener;
    }

    public PlaylistItem getItem(int position) {
        return items == null ? null : items.get(position);
    }

    public void setItems(List<PlaylistItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(PlaylistViewHolder holder, int position) {
        PlaylistItem item = items.get(position);
        holder.titleView.setText(item.title);
        // A zero or negative count shows an empty label. Duration mode shows the total duration in
        // place of the count.
        String amount = AppPrefs.isDurationMode() ? TimeFormat.formatSeconds(item.duration) : item.amount + "";
        holder.amountView.setText(item.amount > 0 ? amount : "");
        // 0 means no icon. It is reset on every bind so that a reused holder drops the previous
        // row's icon.
        int iconRes = 0;
        // built-in playlists get an icon
        if(!MusicDatabase.isUserPlaylistId(item.id)) {
            // Only ids 1 to 4 map to drawables; other non-user ids and every user playlist get no
            // icon.
            if(item.id == 1L) iconRes = R.drawable.g_favorite_24;
            else if(item.id == 3L) iconRes = R.drawable.g_access_time_24;
            else if(item.id == 2L) iconRes = R.drawable.g_trending_up_24;
            else if(item.id == 4L) iconRes = R.drawable.g_playlist_add_24;
        }
        // setImageResource(0) clears the image.
        holder.iconView.setImageResource(iconRes);
        // Attribute 3 marks the playing playlist and 0 any other.
        holder.titleView.setTextColor(ThemeTint.getResolvedAttr(item.id == playingId ? 3 : 0));
        // Colour 0 clears the selection highlight.
        holder.background.setBackColor(item.id == selectedId ? ThemeTint.getResolvedAttr(4) : 0);
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_f_playlist_new, parent, false);
        return new PlaylistViewHolder(view);
    }

    public void setPlayingId(long playingId) {
        if (this.playingId != playingId) {
            this.playingId = playingId;
            // A full rebind of every row, triggered only by a changed id.
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Caps the pool for view type 0 at 11 spare holders.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 11);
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
        // Stores both ids without a notify, so rows reflect them after their next bind.
        this.selectedId = selectedId;
        this.playingId = playingId;
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView titleView;
        TextView amountView;
        ImageView iconView;
        private BackgroundView background;

        PlaylistViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.for_bg);
            titleView = itemView.findViewById(R.id.title);
            amountView = itemView.findViewById(R.id.amount);
            iconView = itemView.findViewById(R.id.icon);
            // Initial colours: the title colour is overwritten on every bind, while the amount
            // keeps attribute 1.
            titleView.setTextColor(ThemeTint.getResolvedAttr(0));
            amountView.setTextColor(ThemeTint.getResolvedAttr(1));
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener != null) {
                int position = getAdapterPosition();
                // Skips -1 (NO_POSITION) and positions past a list that shrank.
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
            // Returns false when nothing handled the long press.
            return false;
        }
    }
}
