/*
 * Shows the album list in a RecyclerView, filled from MusicDatabase by a background AsyncTask
 * whose result is cached in a static list shared by all instances. A static needsReload flag is
 * set by triggerReload and cleared when a load starts, and it decides whether the fragment
 * becoming visible starts a load. If there is no Context yet, pendingAttach defers that load to
 * onAttach. onAlbumsLoaded fills the adapter, removes the progress view and toggles the empty text
 * and settings button. Taps and long presses turn the row into an album key that the main activity
 * opens or shows a menu for.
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

import mr.dzianis.music_player.adapter.AlbumAdapter;
import mr.dzianis.music_player.adapter.AlbumEntry;
import mr.dzianis.music_player.adapter.DividerDecoration;
import mr.dzianis.music_player.adapter.RowClickListener;
import mr.dzianis.music_player.track.key.ItemKey;
import mr.dzianis.music_player.track.key.AlbumTitleKey;
import mr.dzianis.music_player.ui.DFastScroller;
import mr.dzianis.music_player.util.ThemeTint;

public class AlbumsFragment extends RecyclerScrollFragment implements RowClickListener {
    /**
     * Static, so a reload requested while no instance exists is still seen by the next one; it
     * starts true so the first visible fragment loads.
     */
    private static boolean needsReload = true;
    /**
     * Last non-null load result. onStateRestored hands it back to the adapter, so a recreated
     * fragment shows albums without waiting for a new load.
     */
    private static List<AlbumEntry> cachedAlbums;
    private RecyclerView recycler;
    private AlbumAdapter adapter;
    private TextView emptyView;
    private Button settingsButton;
    /**
     * Set when the fragment became visible with a reload pending but had no Context; onAttach
     * clears it and starts the load.
     */
    private boolean pendingAttach;

    public AlbumsFragment() {
        super();
        this.setLayoutResId(R.layout.f_recycler_with_empty);
        this.pendingAttach = false;
    }

    /**
     * sectionNumber is not used; the instance comes from the default constructor alone.
     */
    public static AlbumsFragment newInstance(int sectionNumber) {
        AlbumsFragment fragment = new AlbumsFragment();

        return fragment;
    }

    /**
     * A negative adapterSize means the count is read from the adapter, which must then exist. The
     * text and settings button are shown only for an empty list: size 0 gives VISIBLE, size 12
     * gives GONE. The method returns early once onClearViews has nulled emptyView.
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
     * The task holds only a weak reference, so a pending load does not keep the fragment alive; if
     * the fragment was collected, the result is dropped.
     */
    private static class AlbumsLoadTask extends AsyncTask<MusicDatabase, Void, List<AlbumEntry>> {

        private WeakReference<AlbumsFragment> fragmentRef;

        AlbumsLoadTask(AlbumsFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<AlbumEntry> doInBackground(MusicDatabase... musicDatabases) {
            // Runs off the main thread and reads only the first database passed to execute.
            return musicDatabases[0].getAlbums();
        }

        @Override
        protected void onPostExecute(final List<AlbumEntry> albums) {
            final AlbumsFragment fragment = this.fragmentRef.get();
            if (fragment == null) return;
            fragment.onAlbumsLoaded(albums);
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


    /**
     * The key carries the album's name and artist, and numericKey is set to the album id.
     */
    private ItemKey toItemKey(int layoutPosition) {
        final AlbumEntry album = this.adapter.getItem(layoutPosition);
        final AlbumTitleKey key = new AlbumTitleKey(album.name, album.artist);
        key.numericKey = album.id;
        return key;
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
     * Passes the id to the adapter's setSelectedId; does nothing before the adapter is created.
     */
    public void highlightPosition(long positionId) {
        if (this.adapter != null) {
            this.adapter.setSelectedId(positionId);
        }
    }

    /**
     * Passes playingId to the adapter's setPlayingId; does nothing before the adapter is created.
     */
    public void clearHighlight(long playingId) {
        if (this.adapter != null) {
            this.adapter.setPlayingId(playingId);
        }
    }

    /**
     * hasPendingLoad is the user-visible hint, so a visible fragment loads at once; a hidden one
     * only keeps needsReload set, and the load runs when it next becomes visible.
     */
    private void reloadIfNeeded() {
        if (this.hasPendingLoad()) {
            this.loadAlbums();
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
            // needsReload is static, so if a load started in the meantime and cleared it, this
            // deferred load is skipped.
            if (needsReload) this.loadAlbums();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // the Context may be null at this moment - then load on attach
        if (isVisibleToUser && needsReload) {
            if (this.getContext() != null) this.loadAlbums();
            else this.pendingAttach = true;
        }
    }

    private void loadAlbums() {
        // The flag is cleared before the task starts, so repeated visibility hints do not queue a
        // second load; triggerReload sets it again.
        needsReload = false;
        new AlbumsLoadTask(this)
                .execute(MusicDatabase.getInstance(this.getContext()));
    }

    @Override
    public void onStateRestored() {
        // Runs on the next layout after a saved scroll state was restored. It re-applies
        // cachedAlbums, which does nothing while the cache is still null.
        this.onAlbumsLoaded(cachedAlbums);
    }

    @Override
    protected void onViewCreatedState(View view) {
        final Context context = this.getContext();


        // Stored in the inherited layoutManager field, which RecyclerScrollFragment reads to save
        // and restore the scroll position.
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
        // The fragment handles this click itself; RecyclerScrollFragment.onClick opens the library
        // settings for this button id.
        this.settingsButton.setOnClickListener(this);
        // The adapter outlives the view, so when the view is recreated the old adapter and its
        // items are reused.
        boolean noAdapter = this.adapter == null;
        this.setupAdapter(context, noAdapter);
        // With a reused adapter and no reload pending, the items are already current. The progress
        // view is removed now and the empty state follows the adapter's count.
        if (!noAdapter && !needsReload) {
            this.updateEmptyVisibility(-1);
            hideProgress(view);
        }
    }

    @Override
    protected void onClearViews() {
        // The adapter is kept across view recreation, so it and the layout manager are detached
        // from the old RecyclerView before its references are dropped.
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
            adapter = new AlbumAdapter(context, this);
            adapter.setHasStableIds(true);
        }
        this.recycler.setAdapter(this.adapter);

        final ActivityMain am = this.getMainActivity();
        if (am != null) {
            // The two highlight ids are read from the first two entries of the array the activity
            // returns.
            final long[] currentKey = am.getSelectedIds(2);
            this.adapter.setIds(currentKey[0], currentKey[1]);
        }
    }

    /**
     * A null result is ignored and the previous cache is kept. The cache is updated even without
     * an adapter, so a later onStateRestored can show it; the view updates wait until onCreateView
     * has finished.
     */
    private void onAlbumsLoaded(List<AlbumEntry> albums) {
        if (albums == null) return;
        cachedAlbums = albums;

        if (this.adapter == null) return;

        this.adapter.setItems(albums);

        if (!this.isViewCreated()) return;
        // null makes hideProgress fall back to getView().
        this.hideProgress(null);

        this.updateEmptyVisibility(albums.size());
    }

    /**
     * Static, so it works with no live fragment: if f is null, the flag alone makes the next
     * visible instance load.
     */
    public static void triggerReload(AlbumsFragment f) {
        needsReload = true;
        if (f != null) f.reloadIfNeeded();
    }
}
