/*
 * Lists genre entries from the music database, with a fast scroller, and passes clicks and long
 * clicks to the main activity as album keys. The entries are loaded by a background task when the
 * fragment becomes visible and a reload is due; if there is no context yet, onAttach starts that
 * load. The result goes into a static cache reused by onStateRestored. An empty text and a button,
 * whose clicks go to this fragment, are shown only while the list has no rows.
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

import mr.dzianis.music_player.adapter.DividerDecoration;
import mr.dzianis.music_player.adapter.RowClickListener;
import mr.dzianis.music_player.adapter.GenreAdapter;
import mr.dzianis.music_player.adapter.GenreEntry;
import mr.dzianis.music_player.track.key.AlbumKey;
import mr.dzianis.music_player.track.key.ItemKey;
import mr.dzianis.music_player.ui.DFastScroller;
import mr.dzianis.music_player.util.ThemeTint;

public class LibraryFragment extends RecyclerScrollFragment implements RowClickListener {

    /**
     * Static, so the flag is shared by all instances. It starts true so that the first visible
     * fragment loads.
     */
    private static boolean needsReload = true;
    /**
     * Last loaded list. It survives view recreation and is applied again by onStateRestored.
     */
    private static List<GenreEntry> cachedItems;
    private GenreAdapter adapter;
    private TextView empty;
    private Button btnScanDirs;
    private RecyclerView recyclerView;
    /**
     * Set when the fragment becomes visible before it has a context; onAttach then runs the
     * deferred load.
     */
    private boolean pendingLoad = false;

    public LibraryFragment() {
        setLayoutResId(R.layout.f_recycler_with_empty);
    }

    public static LibraryFragment newInstance(int position) {
        return new LibraryFragment();
    }

    /**
     * A count below zero means the adapter's count is used. Example: a count of 0 shows the empty
     * text and the button, and a count of 5 hides both. Returns early once the views are cleared,
     * since empty is null then.
     */
    private void updateEmptyView(int count) {
        final TextView empty = this.empty;
        if (empty == null) return;
        if (count < 0) count = adapter.getItemCount();
        final int visibility = count > 0 ? View.GONE: View.VISIBLE;
        empty.setVisibility(visibility);
        btnScanDirs.setVisibility(visibility);
    }

    /**
     * Wraps the genre row's id and name in an AlbumKey; position must be a valid adapter row.
     */
    private ItemKey keyAt(int position) {
        final GenreEntry item = adapter.getItem(position);
        return new AlbumKey(item.id, item.name);
    }

    private void showItemMenu(int position) {
        final ActivityMain activity = getMainActivity();
        if (activity != null) activity.showItemMenu(keyAt(position));
    }

    private void reloadOrMark() {
        if (hasPendingLoad()) {
            loadItems();
        } else {
            needsReload = true;
        }
    }

    private void loadItems() {
        // The flag is cleared before the task starts, so later visibility changes do not start a
        // second load.
        needsReload = false;
        new LoadTracksTask(this).execute(MusicDatabase.getInstance(getContext()));
    }

    @Override
    protected void onViewCreatedState(View view) {
        final Context c = getContext();
        layoutManager = new LinearLayoutManager(c);
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(c, false, ThemeTint.getAlphaMask()));
        empty = view.findViewById(R.id.tvEmpty);
        final DFastScroller fs = view.findViewById(R.id.fScroller);
        fs.attach(recyclerView, null);
        btnScanDirs = view.findViewById(R.id.btn_library_settings);
        btnScanDirs.setOnClickListener(this);

        // The adapter outlives the view, so a recreated view reuses the old adapter and its items.
        boolean createAdapter = adapter == null;
        if (createAdapter) {
            adapter = new GenreAdapter(c, this);
            adapter.setHasStableIds(true);
        }
        recyclerView.setAdapter(adapter);
        final ActivityMain activity = getMainActivity();
        if (activity != null) {
            // The two ids selected for index 4 are passed to the adapter in order.
            final long[] ids = activity.getSelectedIds(4);
            adapter.setIds(ids[0], ids[1]);
        }
        // A reused adapter already has its data, so the empty state is worked out from the
        // adapter's count and the progress view is hidden.
        if (!(createAdapter || needsReload)) {
            updateEmptyView(-1);
            hideProgress(view);
        }
    }


    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible && needsReload) {
            if (getContext() != null) {
                loadItems();
            } else {
                pendingLoad = true;
            }
        }
    }

    @Override
    public void onStateRestored() {
        applyItems(cachedItems);
    }

    @Override
    protected void onClearViews() {
        // Detaching the layout manager and the adapter keeps the retained adapter from holding on
        // to the destroyed list view; the other view fields are nulled so updateEmptyView returns
        // early.
        recyclerView.setLayoutManager(null);
        layoutManager = null;
        recyclerView.setAdapter(null);
        recyclerView = null;
        empty = null;
        btnScanDirs = null;
    }

    @Override
    public void onItemClick(View view, int position) {
        openItem(position);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        showItemMenu(position);
        // The long click is always consumed, whether or not a menu opens.
        return true;
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        if (pendingLoad) {
            pendingLoad = false;
            if (needsReload) loadItems();
        }
    }

    private void openItem(int position) {
        final ActivityMain activity = getMainActivity();
        if (activity != null) activity.openItem(keyAt(position));
    }

    /**
     * Sets the shared flag even with no fragment, so the next visible instance reloads.
     */
    public static void requestReload(LibraryFragment f) {
        needsReload = true;
        if (f != null) f.reloadOrMark();
    }

    public void setPlayingItem(long audioId) {
        if (adapter != null) adapter.setPlayingId(audioId);
    }

    private void applyItems(List<GenreEntry> items) {
        // A null result is ignored and the old list is kept. The cache is updated before the
        // adapter check, so a view created later can still use the items.
        if (items == null) return;
        cachedItems = items;
        if (adapter == null) return;
        adapter.setItems(items);
        // Without a created view only the adapter is filled; the progress view and the empty state
        // wait for onViewCreatedState.
        if (!isViewCreated()) return;
        hideProgress(null);
        updateEmptyView(items.size());
    }

    public void setSelectedItem(long audioId) {
        if (adapter != null) adapter.setSelectedId(audioId);
    }

    private static class LoadTracksTask
            extends AsyncTask<MusicDatabase, Void, List<GenreEntry>> {

        /**
         * A weak reference means a running task does not keep a destroyed fragment alive; if the
         * fragment is gone, the result is dropped.
         */
        private WeakReference<LibraryFragment> fragmentRef;

        LoadTracksTask(LibraryFragment f) {
            fragmentRef = new WeakReference<>(f);
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected List<GenreEntry> doInBackground(MusicDatabase... args) {
            // Runs off the main thread; onPostExecute then applies the list on the main thread.
            return args[0].getGenres();
        }

        @Override
        protected void onProgressUpdate(Void... values) {}

        @Override
        protected void onPostExecute(List<GenreEntry> result) {
            final LibraryFragment f = fragmentRef.get();
            if (f != null) f.applyItems(result);
        }

        @Override
        protected void onCancelled() {}
    }
}
