/*
 * Lists the playlist items from the music database, with a fast scroller, and passes clicks and
 * long clicks to the main activity as group keys. Items are loaded by a background task when the
 * fragment becomes visible and a reload is due; if there is no context yet, onAttach starts that
 * load. The result goes into a static cache, so a recreated view can be filled again through
 * onStateRestored. requestReload sets the static flag and, through reloadOrMark, loads at once
 * when hasPendingLoad() is true.
 */
package mr.dzianis.music_player;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.List;

import mr.dzianis.music_player.adapter.DividerDecoration;
import mr.dzianis.music_player.adapter.RowClickListener;
import mr.dzianis.music_player.adapter.PlaylistAdapter;
import mr.dzianis.music_player.adapter.PlaylistItem;
import mr.dzianis.music_player.track.key.GroupKey;
import mr.dzianis.music_player.ui.DFastScroller;
import mr.dzianis.music_player.util.ThemeTint;

public class FolderFragment extends RecyclerScrollFragment implements RowClickListener {

    /**
     * Static, so the flag is shared by all instances. It starts true so that the first visible
     * fragment loads.
     */
    private static boolean needsReload = true;
    /**
     * Last loaded list. It survives view recreation and is applied again by onStateRestored.
     */
    private static List<PlaylistItem> cachedItems;
    private PlaylistAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set when the fragment becomes visible before it has a context; onAttach then runs the
     * deferred load.
     */
    private boolean pendingLoad = false;

    public FolderFragment() {
        setLayoutResId(R.layout.f_recycler_with_empty);
    }

    public static FolderFragment newInstance(int position) {
        return new FolderFragment();
    }

    /**
     * Builds the key from the adapter row's id and name; position must be a valid adapter row.
     */
    private GroupKey keyAt(int position) {
        final PlaylistItem item = adapter.getItem(position);
        return new GroupKey(item.id, item.name);
    }

    private void openItem(int position) {
        final ActivityMain activity = getMainActivity();
        if (activity != null) activity.openItem(keyAt(position));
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
        // second load; requestReload can set it again.
        needsReload = false;
        new LoadListTask(this).execute(MusicDatabase.getInstance(getContext()));
    }

    @Override
    protected void onViewCreatedState(View view) {
        final Context c = getContext();
        layoutManager = new LinearLayoutManager(c);
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(c, false, ThemeTint.getAlphaMask()));
        final DFastScroller fs = view.findViewById(R.id.fScroller);
        fs.attach(recyclerView, null);

        // The adapter outlives the view, so a recreated view reuses the old adapter and its items.
        boolean createAdapter = adapter == null;
        if (createAdapter) {
            adapter = new PlaylistAdapter(c, this);
            adapter.setHasStableIds(true);
        }
        recyclerView.setAdapter(adapter);
        final ActivityMain activity = getMainActivity();
        if (activity != null) {
            // The two ids selected for index 0 are passed to the adapter in order.
            final long[] ids = activity.getSelectedIds(0);
            adapter.setIds(ids[0], ids[1]);
        }
        // The progress view stays up on first creation or while a reload is due; otherwise the
        // reused adapter already has its data.
        if (!(createAdapter || needsReload)) {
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
        // to the destroyed list view.
        recyclerView.setLayoutManager(null);
        layoutManager = null;
        recyclerView.setAdapter(null);
        recyclerView = null;
    }

    @Override
    public void onItemClick(View view, int position) {
        openItem(position);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        return showGroupMenu(position);
    }

    @Override
    public void onAttach(Context c) {
        super.onAttach(c);
        if (pendingLoad) {
            pendingLoad = false;
            if (needsReload) loadItems();
        }
    }

    private boolean showGroupMenu(int position) {
        final ActivityMain activity = getMainActivity();
        if (activity != null) activity.showGroupMenu(keyAt(position));
        // Always returns true so the long click is consumed, even when there is no activity.
        return true;
    }

    public static void requestReload(FolderFragment f) {
        needsReload = true;
        if (f != null) f.reloadOrMark();
    }

    public void setPlayingItem(long audioId) {
        if (adapter != null) adapter.setPlayingId(audioId);
    }

    private void applyItems(List<PlaylistItem> items) {
        // A null result is ignored and the old list is kept. The cache is updated before the
        // adapter check, so a view created later can still use the items.
        if (items == null) return;
        cachedItems = items;
        if (adapter == null) return;
        adapter.setItems(items);
        // Without a created view only the adapter is filled, and the progress stays until
        // onViewCreatedState runs.
        if (!isViewCreated()) return;
        hideProgress(null);
    }

    public void setSelectedItem(long audioId) {
        if (adapter != null) adapter.setSelectedId(audioId);
    }

    private static class LoadListTask
            extends AsyncTask<MusicDatabase, Void, List<PlaylistItem>> {

        /**
         * A weak reference means a running task does not keep a destroyed fragment alive; if the
         * fragment is gone, the result is dropped.
         */
        private WeakReference<FolderFragment> fragmentRef;

        LoadListTask(FolderFragment f) {
            fragmentRef = new WeakReference<>(f);
        }

        @Override
        protected void onPreExecute() {}

        @Override
        protected List<PlaylistItem> doInBackground(MusicDatabase... args) {
            // Runs off the main thread; onPostExecute then applies the list on the main thread.
            return args[0].getAllPlaylistItems(true);
        }

        @Override
        protected void onProgressUpdate(Void... values) {}

        @Override
        protected void onPostExecute(List<PlaylistItem> result) {
            final FolderFragment f = fragmentRef.get();
            if (f != null) f.applyItems(result);
        }

        @Override
        protected void onCancelled() {}
    }
}
