/*
 * Screen for picking library tracks to add to a playlist. A background LoadTracksTask queries and
 * sorts the tracks. applyTracks stores them and filters them by the search text into a SongAdapter
 * in select-all mode, and each selection change updates the counter and the add button. Pressing
 * add passes the playlist id and the selected tracks to the listener, which is the activity, and
 * then closes the screen. Loaded results are applied only after onHidden or markDismissed has set
 * listReady; the write in markDismissed and the read in applyTracks share one lock.
 */
package mr.dzianis.music_player;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import mr.dzianis.music_player.adapter.DividerDecoration;
import mr.dzianis.music_player.adapter.SongAdapter;
import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.ui.DFastScroller;
import mr.dzianis.music_player.ui.dialogs.DialogItems;
import mr.dzianis.music_player.ui.dialogs.Dialogs;
import mr.dzianis.music_player.ui.folders.WhiteDirsDialog;
import mr.dzianis.music_player.ui.screens.Screen;
import mr.dzianis.music_player.ui.screens.ScreenContainer;
import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.IgnoreList;
import mr.dzianis.music_player.util.TagEditor;
import mr.dzianis.music_player.util.TextEditDialogs;
import mr.dzianis.music_player.util.ThemeTint;
import mr.dzianis.music_player.util.TrackSorter;
import mr.dzianis.music_player.util.ViewHelpers;

public class AddTracksFragment extends Screen implements View.OnClickListener, SongAdapter.Listener, TextWatcher {

    /**
     * Implemented by the activity; onTracksLoaded gets the playlist id and the selected tracks
     * when add is pressed.
     */
    public interface TracksListener {
        void onTracksLoaded(long paramLong, List<Track> paramList);

        void onTrackSelected(Track paramTrack);
    }

    /**
     * Holds the screen only weakly, so a running query does not keep a closed screen alive; if the
     * screen has been collected, the result is dropped.
     */
    private static class LoadTracksTask extends AsyncTask<MusicDatabase, Void, List<Track>> {
        private WeakReference<AddTracksFragment> ownerRef;
        private long playlistId;

        LoadTracksTask(AddTracksFragment owner, long playlistId) {
            this.ownerRef = new WeakReference<>(owner);
            this.playlistId = playlistId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<Track> doInBackground(MusicDatabase... paramVarArgs) {
            // The database arrives as the first execute argument, so querying and sorting both run
            // off the main thread before onPostExecute delivers the sorted list.
            List<Track> result = paramVarArgs[0].queryPlaylistTracks(playlistId);
            TrackSorter.sort(6, result);
            return result;
        }

        @Override
        protected void onPostExecute(List<Track> result) {
            AddTracksFragment owner = ownerRef.get();
            if (owner != null) {
                owner.applyTracks(result);
            }
        }

        @Override
        protected void onProgressUpdate(Void... paramVarArgs) {
        }

        @Override
        protected void onCancelled() {
        }
    }


    /**
     * Views are built only when the arguments hold a pid of 0 or more. Null arguments or a missing
     * pid (default -1) close the screen at once and leave the views unset.
     */
    public AddTracksFragment(ActivityMain activity, ScreenContainer c, Bundle arguments) {
        super(activity, c);
        this.listener = activity;
        boolean initialized = false;
        if (arguments != null) {
            final long pid = arguments.getLong("pid", -1);
            if (pid > -1) {
                initViews(pid);
                initialized = true;
            }
        }
        if (!initialized) {
            close();
        }
    }

    /**
     * Gate for applyTracks: until it is true, loaded lists are discarded.
     */
    private boolean listReady;
    private final Object lock = new Object();

    TracksListener listener;
    /**
     * Id re-marked as current in the adapter after every refilter; it is -1 by default.
     */
    long selectedId = -1;

    SongAdapter adapter;
    Button minDurButton;
    private Button dirsButton, addButton;
    private TextView amountView, emptyView;
    private EditText searchEdit;
    private String lastQuery = null;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Last loaded list; it starts as an empty list, so searching before a load has nothing to work
     * on.
     */
    private List<Track> songs = Collections.emptyList();
    private long playlistId;

    final void loadTracks() {
        new LoadTracksTask(this, this.playlistId).execute(MusicDatabase.getInstance(activity));
    }

    /**
     * Shows how many entries IgnoreList holds; it needs dirsButton, so initViews assigns that
     * button first.
     */
    final void updateExcludedDirsLabel() {
        final int size = IgnoreList.getInstance().size();
        dirsButton.setText(activity.getString(R.string.x_excluded_dirs, size));
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The trimmed query is compared with the last one, so edits that only change surrounding
        // spaces do nothing; lastQuery starts null, so the first event always filters.
        String q = editable.toString().trim();
        if (q.equals(lastQuery)) {
            return;
        }
        SongAdapter adapter = this.adapter;
        List<Track> songs = this.songs;
        this.lastQuery = q;
        // Each change filters the last loaded list with the new query, then replaces the adapter
        // contents and re-marks selectedId.
        TrackSorter.filter(songs, q);
        adapter.replaceSongs(songs);

        adapter.setCurrentId(selectedId);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onShown() {

    }

    @Override
    public void onHidden() {
        // Marks the list ready and starts a load, so the tracks are applied when the task
        // finishes.
        this.listReady = true;
        loadTracks();
    }

    @Override
    public void markDismissed() {
        super.markDismissed();
        // Uses the same lock as applyTracks, so the flag is set wholly before or wholly after an
        // apply.
        synchronized (this.lock) {
            this.listReady = true;
        }
    }

    /**
     * Each back press undoes one thing: first a selection range, then a non-blank search;
     * otherwise back is left to the caller.
     */
    @Override
    public boolean consumesBack() {
        if (adapter.tryRemoveSelectionRange()) {
            return true;
        }
        if (!ViewHelpers.getTextOrEmpty(this.searchEdit).trim().isEmpty()) {
            searchEdit.setText("");
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDirs:
                WhiteDirsDialog.show(activity, MusicDatabase.getInstance(activity), new AddTracksRefreshRunnable(this));
                break;
            case R.id.btnMinDur: {
                // The value is stored in milliseconds and edited in whole seconds, so 45999 ms
                // shows as 45.
                int duration = AppPrefs.getMinDurationMs() / 1000;
                TextEditDialogs.showLongEditDialog(activity,
                        R.string.prfs_title_min_song_dur, R.string.hint_seconds, duration, new AddTracksMinDurationListener(this));
                break;
            }

            case R.id.btnAddTrasks:
                // Without a listener the button does nothing and the screen stays open.
                if (listener != null) {
                    listener.onTracksLoaded(playlistId, adapter.getSelectedSongs());
                    close();
                }
                break;

            case R.id.btnClose:
                close();
                break;

            case R.id.clear_search:
                searchEdit.setText("");
                break;
        }
    }

    /**
     * Refreshes the counter first. When the list is empty, the message says nothing matched if the
     * search box holds non-blank text and otherwise says nothing is there; both are followed by a
     * hint about library settings.
     */
    private void updateEmptyState(boolean empty) {
        updateSelectedCount(adapter.getSelectedCount());
        if (empty) {
            emptyView.setText(
                    ((!ViewHelpers.getTextOrEmpty(searchEdit).trim().isEmpty()) ?
                            activity.getString(R.string.info_search_nothing) :
                            activity.getString(R.string.info_nothing_here))

                            + "\n\n\n" + activity.getString(R.string.info_change_lib_settings));

            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The label takes the given selected count and the adapter's visible count.
     */
    private void updateSelectedCount(int count) {
        this.amountView.setText(
                activity.getString(R.string.x_add_songs_selected, count, adapter.getVisibleCount()));
    }

    /**
     * Order matters: the label views must exist before updateExcludedDirsLabel and
     * onSelectionCountChanged write to them, and the adapter must exist before
     * onSelectionCountChanged reads its counts and before the search listener can fire.
     */
    public void initViews(long playlistId) {
        this.playlistId = playlistId;
        inflateView(R.layout.l_add_tracks);
        this.emptyView = view.findViewById(R.id.tv_song_recycler_empty);
        this.amountView = view.findViewById(R.id.tvTracksAmount);
        this.minDurButton = view.findViewById(R.id.btnMinDur);
        minDurButton.setText(activity.getString(R.string.x_more_sec, AppPrefs.getMinDurationMs() / 1000));
        minDurButton.setOnClickListener(this);

        this.dirsButton = view.findViewById(R.id.btnDirs);
        updateExcludedDirsLabel();
        dirsButton.setOnClickListener(this);

        this.addButton = view.findViewById(R.id.btnAddTrasks);
        addButton.setOnClickListener(this);

        view.findViewById(R.id.btnClose).setOnClickListener(this);
        view.findViewById(R.id.clear_search).setOnClickListener(this);

        RecyclerView tracksView = view.findViewById(R.id.rvTracks);
        this.layoutManager = new LinearLayoutManager(activity);
        tracksView.setLayoutManager(layoutManager);
        tracksView.addItemDecoration(new DividerDecoration(activity, false, ThemeTint.getAlphaMask()));
        adapter = new SongAdapter(this, activity);
        adapter.notifyAllChanged(true);
        adapter.setSelectAllMode(true);
        tracksView.setAdapter(adapter);
        DFastScroller fastScroller = view.findViewById(R.id.fScroller);
        fastScroller.attach(tracksView, null);
        // A zero count hides the add button and fills the counter before any track is loaded.
        onSelectionCountChanged(false, 0);

        searchEdit = view.findViewById(R.id.add_tracks_search_edittext);
        searchEdit.addTextChangedListener(this);
        searchEdit.requestFocus();

        amountView.setTextColor(ThemeTint.tintColor);

        addButton.setTextColor(ThemeTint.tintColor);
    }

    @Override
    public boolean onItemLongClick(int position) {
        final Track track = adapter.getSong(position);

        DialogItems items = new DialogItems();
        items.add(0, activity.getString(R.string._play), R.drawable.g_play);
        items.add(1, activity.getString(R.string._info));
        // Ids 0 (play) and 1 (info) are what AddTracksMenuListener receives together with the
        // track.
        Dialogs.create(activity).setItems(items, new AddTracksMenuListener(this, items, track),
                -1).show().setWidthShare(0.5f);
        return false;
    }

    @Override
    public void onDragStart(RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    public void onEmptyStateChanged(boolean empty) {
        updateEmptyState(empty);
    }

    @Override
    public void onSelectionCountChanged(boolean currentValue, int count) {
        updateSelectedCount(count);
        // The add button appears only when at least one track is selected, and its label carries
        // the count.
        if (count > 0) {
            this.addButton.setText(activity.getString(R.string.btn_add_songs, count));
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemsMoved(List<Track> songs, int fromPosition, int toPosition) {
    }

    @Override
    public void onItemClick(int position, int menuId) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    private void applyTracks(List<Track> tracks) {
        synchronized (lock) {
            // Results that arrive before listReady is set are discarded, not queued; another
            // loadTracks call is needed to show them.
            if (!this.listReady) {
                return;
            }
            this.songs = tracks;
            this.view.findViewById(R.id.progress).setVisibility(View.GONE);
            SongAdapter adapter = this.adapter;
            List<Track> songs = this.songs;
            // Filters with the current search text, so a reload keeps the visible subset.
            final String q = ViewHelpers.getTextOrEmpty(searchEdit);
            TrackSorter.filter(songs, q);
            adapter.replaceSongs(songs);
        }
    }

    void attach(Track track) {
        TagEditor d = new TagEditor(activity, 0);
        d.showEditor(track, true);
    }

}
