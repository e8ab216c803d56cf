/*
 * Shows the artist list in a RecyclerView, loaded from MusicDatabase by a background AsyncTask;
 * the result is kept in a static cache shared by all instances. The static needsReload flag, set
 * by triggerReload and cleared when a load starts, decides whether becoming visible triggers a
 * load. pendingAttach defers that load to onAttach when no Context exists yet. onArtistsLoaded
 * fills the adapter, removes the progress view and shows the empty text and settings button only
 * for an empty list. Row taps and long presses become an artist key passed to the main activity.
 */
package mr.dzianis.music_player;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

import mr.dzianis.music_player.adapter.ArtistAdapter;
import mr.dzianis.music_player.adapter.ArtistEntry;
import mr.dzianis.music_player.adapter.DividerDecoration;
import mr.dzianis.music_player.adapter.RowClickListener;
import mr.dzianis.music_player.track.key.ItemKey;
import mr.dzianis.music_player.track.key.ArtistIdKey;
import mr.dzianis.music_player.ui.DFastScroller;
import mr.dzianis.music_player.util.ThemeTint;

public class ArtistsFragment extends RecyclerScrollFragment implements RowClickListener {
    /**
     * Static, so a reload request survives while no instance exists; it starts true so the first
     * visible fragment loads.
     */
    private static boolean needsReload = true;
    /**
     * Last non-null load result, handed back to the adapter by onStateRestored so a recreated
     * fragment shows artists at once.
     */
    private static List<ArtistEntry> cachedArtists;
    private RecyclerView recycler;
    private ArtistAdapter adapter;
    private TextView emptyView;
    private Button settingsButton;
    /**
     * Set when a load was wanted but getContext() was null; onAttach clears it and runs the load.
     */
    private boolean pendingAttach;

    public ArtistsFragment() {
        super();
        this.setLayoutResId(R.layout.f_recycler_with_empty);
        this.pendingAttach = false;
    }

    /**
     * sectionNumber is not used; only the default constructor builds the instance.
     */
    public static ArtistsFragment newInstance(int sectionNumber) {
        ArtistsFragment fragment = new ArtistsFragment();

        return fragment;
    }

    /**
     * A negative adapterSize means the adapter's own count is used, so the adapter must exist. For
     * example, size 0 shows the empty text and settings button and size 5 hides them. The method
     * returns early after onClearViews has nulled emptyView.
     */
    private void updateEmptyVisibility(int adapterSize) {
        final TextView et = this.emptyView;
        if (et == null) return;

        int size = adapterSize;
        if (size < 0) size = this.adapter.getItemCount();
        int v = size > 0 ? View.GONE : View.VISIBLE;
        et.setVisibility(v);
        settingsButton.setVisibility(v);
    }

    /**
     * Holds the fragment through a weak reference, so a running load does not keep it alive; a
     * result arriving after collection is dropped.
     */
    private static class ArtistsLoadTask extends AsyncTask<MusicDatabase, Void, List<ArtistEntry>> {

        private WeakReference<ArtistsFragment> fragmentRef;

        ArtistsLoadTask(ArtistsFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<ArtistEntry> doInBackground(MusicDatabase... musicDatabases) {
            // Runs off the main thread and uses only the first database given to execute.
            return musicDatabases[0].getArtists();
        }

        @Override
        protected void onPostExecute(final List<ArtistEntry> artists) {
            final ArtistsFragment fragment = this.fragmentRef.get();
            if (fragment == null) return;
            fragment.onArtistsLoaded(artists);
        }

        @Override
        protected void onCancelled() {
            // do nothing
        }

        @Override
        protected void onPreExecute() {
            // do nothing
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // do nothing
        }
    }


    private ItemKey toItemKey(int layoutPosition) {
        final ArtistEntry artist = this.adapter.getItem(layoutPosition);
        // The key is built from the artist's id and name.
        return new ArtistIdKey(artist.id, artist.name);
    }

    private void openItemMenu(int position) {
        final ActivityMain am = this.getMainActivity();
        if (am == null) return;
        am.showItemMenu(this.toItemKey(position));
    }

    private void openItem(int position) {
        final ActivityMain am = this.getMainActivity();
        if (am == null) return;
        am.openItem(this.toItemKey(position));
    }

    @Override
    public void onItemClick(View view, int position) {
        this.openItem(position);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        this.openItemMenu(position);
        // Returning true consumes the long press.
        return true;
    }


    /**
     * Forwards the id to the adapter's setSelectedId; does nothing before the adapter exists.
     */
    public void highlightPosition(long positionId) {
        if (this.adapter != null) {
            this.adapter.setSelectedId(positionId);
        }
    }

    /**
     * Forwards playingId to the adapter's setPlayingId; does nothing before the adapter exists.
     */
    public void clearHighlight(long playingId) {
        if (this.adapter != null) {
            this.adapter.setPlayingId(playingId);
        }
    }

    /**
     * hasPendingLoad is the user-visible hint: a visible fragment reloads now, while a hidden one
     * just keeps needsReload set for its next visibility change.
     */
    private void reloadIfNeeded() {
        if (this.hasPendingLoad()) {
            this.loadArtists();
        } else {
            needsReload = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // run a load that was deferred until the context was available
        if (this.pendingAttach) {
            this.pendingAttach = false;
            // needsReload is shared, so a load that started in between and cleared the flag makes
            // this deferred one skip.
            if (needsReload) this.loadArtists();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // the Context may be null at this moment - then load on attach
        if (isVisibleToUser && needsReload) {
            if (this.getContext() != null) this.loadArtists();
            else this.pendingAttach = true;
        }
    }

    private void loadArtists() {
        // Cleared before the task runs, so further visibility hints do not start a duplicate load
        // until triggerReload sets it again.
        needsReload = false;
        new ArtistsLoadTask(this)
                .execute(MusicDatabase.getInstance(this.getContext()));
    }

    @Override
    public void onStateRestored() {
        // Runs on the next layout after a saved scroll state was restored; a null cache makes this
        // a no-op.
        this.onArtistsLoaded(cachedArtists);
    }

    @Override
    protected void onViewCreatedState(View view) {
        final Context context = this.getContext();
        // Kept in the inherited layoutManager field that RecyclerScrollFragment uses to save and
        // restore scroll position.
        this.layoutManager = new LinearLayoutManager(context);


        this.recycler = view.findViewById(R.id.list);

        this.recycler.setLayoutManager(this.layoutManager);

        this.recycler.addItemDecoration(new DividerDecoration(context, false,
                ThemeTint.getDividerColor()));
        this.emptyView = view.findViewById(R.id.tvEmpty);

        // fast scroller for the list view

        final DFastScroller fastScroller = view.findViewById(R.id.fScroller);
        fastScroller.attach(this.recycler, null);
        this.settingsButton = view.findViewById(R.id.btn_library_settings);
        // RecyclerScrollFragment.onClick handles this button id by opening the library settings.
        this.settingsButton.setOnClickListener(this);
        // The adapter survives view destruction, so a recreated view reuses it together with its
        // items.
        boolean noAdapter = this.adapter == null;
        this.setupAdapter(context, noAdapter);
        // A reused adapter with no pending reload already holds current items, so the progress
        // view goes away at once and the empty state follows the adapter's count.
        if (!noAdapter && !needsReload) {
            hideProgress(view);
            this.updateEmptyVisibility(-1);

        }
    }

    @Override
    protected void onClearViews() {
        // The adapter is kept across views, so it and the layout manager are detached from the old
        // RecyclerView first.
        recycler.setLayoutManager(null);
        layoutManager = null;
        recycler.setAdapter(null);

        this.recycler = null;
        this.emptyView = null;
        this.settingsButton = null;
    }

    private void setupAdapter(final Context context,
                              boolean createAdapter) {
        if (createAdapter) {
            adapter = new ArtistAdapter(context, this);
            adapter.setHasStableIds(true);
        }
        this.recycler.setAdapter(this.adapter);

        final ActivityMain am = this.getMainActivity();
        if (am != null) {
            // The adapter's two highlight ids come from the first two entries of the returned
            // array.
            final long[] currentKey = am.getSelectedIds(3);
            this.adapter.setIds(currentKey[0], currentKey[1]);
        }
    }

    /**
     * A null result is ignored and the previous cache is kept. The cache is updated even with no
     * adapter, for a later onStateRestored; view changes wait until onCreateView has finished.
     */
    private void onArtistsLoaded(final List<ArtistEntry> artists) {
        if (artists == null) return;
        cachedArtists = artists;

        if (this.adapter == null) return;

        this.adapter.setItems(artists);

        if (!this.isViewCreated()) return;
        // null makes hideProgress use getView().
        this.hideProgress(null);

        this.updateEmptyVisibility(artists.size());
    }

    /**
     * Static so it can run with no live fragment; with f null, only the flag is set for the next
     * visible instance.
     */
    public static void triggerReload(ArtistsFragment f) {
        needsReload = true;
        if (f != null) f.reloadIfNeeded();
    }
}
