/*
 * Lists folders in a RecyclerView, identifying each one by the hash code of its key, and
 * highlights search matches, the playing folder and the selected row. highlightMatches builds the
 * text as spans at bind time from the current filter and playingId, so changes to the filter,
 * selection or playing folder show only after a rebind. The selection and playing setters call
 * notifyDataSetChanged, while setFilter, setFileMode and setIds leave the notify to the caller.
 * The view mode from AppPrefs picks both the row layout and which of name and path is shown.
 */
package mr.dzianis.music_player.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mr.dzianis.music_player.R;
import mr.dzianis.music_player.ui.BackgroundView;
import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.ThemeTint;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private List<FolderEntry> items;

    /**
     * Matched against each entry's key.hashCode() and starts at -1.
     */
    private long selectedId = -1;
    private long playingId = -1;

    private int highlightColor;
    private final ForegroundColorSpan highlightSpan;

    private int layoutRes = R.layout.item_f_folder_;

    private LayoutInflater inflater;
    private RowClickListener listener;

    /**
     * Only 0 and 1 are handled in onBindViewHolder; any other value binds just the count and the
     * background.
     */
    private int viewMode;

    /**
     * Current search filter (lowercased) or null.
     * Used at bind-time to highlight the matched characters in path/name.
     */
    private String filter = null;

    public FolderAdapter(Context context, RowClickListener listener) {
        this.listener = listener;

        // background for matched filter characters, and text colour of the playing folder
        highlightColor = (ThemeTint.baseColor & 0x00ffffff) | 0x55000000;
        // One span object, reused for the playing folder in every highlightMatches call.
        highlightSpan = new ForegroundColorSpan(ThemeTint.getResolvedAttr(3));

        viewMode = AppPrefs.getFileMode();

        // Mode 1 uses the item_f_folder_mh layout; any other stored mode keeps item_f_folder_.
        if(viewMode == 1)
            layoutRes = R.layout.item_f_folder_mh;
    }

    /**
     * true selects mode 0, false mode 1, with the matching row layout. It must be called before
     * rows are created.
     */
    public void setFileMode(boolean modeZero) {
        viewMode = modeZero ? 0 : 1;
        // Does not notify. Only holders created after this call get the new layout, because
        // layoutRes is read in onCreateViewHolder.
        layoutRes = modeZero ? R.layout.item_f_folder_ : R.layout.item_f_folder_mh;
    }

    public FolderEntry getItem(int position) {
        return items == null ? null : items.get(position);
    }

    /*  Return index of selected folder or -1  */
    public int indexOfSelected() {
        List<FolderEntry> list = items;
        if(list != null) {
            int n = list.size();
            // A linear scan where the first match wins, so two keys with the same hash code
            // resolve to the lower index.
            for(int i = 0; i < n; i++)
                if(list.get(i).key.hashCode() == selectedId)
                    return i;
        }
        return -1;
    }

    public void setItems(List<FolderEntry> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        FolderEntry item = items.get(position);
        int id = item.key.hashCode();
        // A zero or negative count shows an empty label.
        holder.amountView.setText(item.count > 0 ? String.valueOf(item.count) : "");

        switch(viewMode) {
            case 0: {
                holder.nameView.setVisibility(View.GONE);
                // Mode 0 hides the name and shows the whole path with filter matches marked.
                holder.pathView.setText(highlightMatches(item.path, filter, id));
            } break;
            case 1: {
                // In mode 1 only the first row shows both name and path. Other rows show the name
                // alone, with no filter highlight because null is passed.
                if(position == 0) {
                    holder.nameView.setText(item.name);
                    holder.pathView.setText(highlightMatches(item.path, filter, id));
                    holder.pathView.setVisibility(View.VISIBLE);
                } else {
                    holder.pathView.setVisibility(View.GONE);
                    holder.nameView.setText(highlightMatches(item.name, null, id));
                }
            } break;
        }

        // Selection is recomputed on every bind because setSelectedId rebinds the whole list.
        holder.background.setBackColor(id == selectedId ? ThemeTint.getResolvedAttr(4) : 0);
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(layoutRes, parent, false);
        return new FolderViewHolder(view);
    }

    public void setPlayingId(long playingId) {
        if (this.playingId != playingId) {
            this.playingId = playingId;
            // A full rebind is needed because the playing tint is built into the spans at bind
            // time.
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 15);
        super.onAttachedToRecyclerView(recyclerView);
    }

    /** Set the active search filter so matched characters are highlighted when binding. */
    public void setFilter(String filter) {
        // Lowercased with the default locale, the same way highlightMatches lowers the text.
        // Nothing is rebound until the next bind.
        this.filter = filter == null ? null : filter.toLowerCase();
    }

    /**
     * Build a span for {@code text} where the characters of {@code filter},
     * found one after another in order, get a background highlight.
     * No regex — just a linear scan for each filter char in order.
     * The text after the last line break is bold and accent-coloured, and the
     * whole text is tinted when {@code id} belongs to the playing folder.
     */
    private CharSequence highlightMatches(String text, String filter, int id) {
        Spannable span = new SpannableString(text);
        if (filter != null && filter.length() > 0) {
            String lower = text.toLowerCase();
            int len = filter.length();
            int ti = 0;
            for (int fi = 0; fi < len; fi++) {
                // Each search starts after the previous hit, so the filter characters match as an
                // ordered subsequence. For example, text "Music/Rock" with filter "mr" marks index
                // 0 and then index 6. The first character not found stops the loop, and earlier
                // marks stay.
                ti = lower.indexOf(filter.charAt(fi), ti);
                if (ti < 0) break;
                // one span per matched character
                span.setSpan(new BackgroundColorSpan(highlightColor), ti, ti + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ti++;
            }
        }
        // emphasise the last line
        int off = text.lastIndexOf('\n');
        if(off > -1) {
            int end = text.length();
            // Covers the text after the last '\n'. With no line break nothing is bolded, and a
            // trailing '\n' gives an empty range.
            int absoluteOff = off + 1;
            span.setSpan(new StyleSpan(Typeface.BOLD), absoluteOff, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(ThemeTint.getResolvedAttr(5)), absoluteOff, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (id == playingId) {
            // Added last, over the whole text, for the row whose hash equals playingId.
            span.setSpan(highlightSpan, 0, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).key.hashCode();
    }

    public void setSelectedId(long selectedId) {
        if(this.selectedId != selectedId) {
            this.selectedId = selectedId;
            notifyDataSetChanged();
        }
    }

    /**
     * ids must hold at least two values, selected then playing; they are assigned without a
     * notify.
     */
    public void setIds(long[] ids) {
        // selectedId, playingId
        this.selectedId = ids[0];
        this.playingId = ids[1];
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView nameView, pathView, amountView;
        private BackgroundView background;

        FolderViewHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.for_bg);
            nameView = itemView.findViewById(R.id.name);
            pathView = itemView.findViewById(R.id.path);
            amountView = itemView.findViewById(R.id.amount);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(listener != null) {
                int position = getAdapterPosition();
                // -1 is RecyclerView's NO_POSITION for a holder that is not placed, and the size
                // check drops positions past the current list.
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
            return false;
        }
    }
}
