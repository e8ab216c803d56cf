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
import mr.dzianis.music_player.track.key.TrackIdKey;
import mr.dzianis.music_player.ui.DFastScroller;
import mr.dzianis.music_player.util.ThemeTint;

public class UserPresetsFragment extends RecyclerScrollFragment implements RowClickListener {
    /**
     * Both fields are static, so every instance shares the reload flag and the cached list.
     */
    private static boolean needsReload = true;
    private static List<ArtistEntry> presets;
    private RecyclerView presetRecycler;
    private ArtistAdapter presetAdapter;
    private TextView emptyView;
    private Button settingsButton;
    private boolean pendingAttach;

    public UserPresetsFragment() {
        super();
        this.setLayoutResId(R.layout.f_recycler_with_empty);
        this.pendingAttach = false;
    }

    public static UserPresetsFragment newInstance(int sectionNumber) {
        UserPresetsFragment fragment = new UserPresetsFragment();

        return fragment;
    }

    private void updateEmptyVisibility(int adapterSize) {
        final TextView et = this.emptyView;
        if (et == null) return;

        int size = adapterSize;
        // A negative size means the count is taken from the adapter instead.
        if (size < 0) size = this.presetAdapter.getItemCount();
        int v = size > 0 ? View.GONE : View.VISIBLE;
        et.setVisibility(v);
        // settingsButton is set and cleared together with emptyView, so it is non-null here. Both
        // show only when the list is empty.
        settingsButton.setVisibility(v);
    }

    private static class UserPresetsLoadTask extends AsyncTask<MusicDatabase, Void, List<ArtistEntry>> {

        /**
         * A weak reference lets a finished task drop its result instead of keeping a destroyed
         * fragment alive.
         */
        private WeakReference<UserPresetsFragment> fragmentRef;

        UserPresetsLoadTask(UserPresetsFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected List<ArtistEntry> doInBackground(MusicDatabase... musicDatabases) {
            // Only the first database argument is read.
            return musicDatabases[0].getArtists();
        }

        @Override
        protected void onPostExecute(final List<ArtistEntry> songs) {
            final UserPresetsFragment fragment = this.fragmentRef.get();
            if (fragment == null) return;
            fragment.onPresetsLoaded(songs);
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


    private ItemKey toPresetItem(int layoutPosition) {
        final ArtistEntry a = this.presetAdapter.getItem(layoutPosition);
        // The key is built from the entry id and name only.
        final TrackIdKey pi = new TrackIdKey(a.id, a.name);
        return pi;
    }

    private void openPresetMenu(int position) {
        final ActivityMain am = this.getMainActivity();
        if (am == null) return;
        am.showItemMenu(this.toPresetItem(position));
    }

    private void applyPreset(int position) {
        final ActivityMain am = this.getMainActivity();
        if (am == null) return;
        am.openItem(this.toPresetItem(position));
    }

    @Override
    public void onItemClick(View view, int position) {
        this.applyPreset(position);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        this.openPresetMenu(position);
        return true;
    }


    public void highlightPosition(long positionId) {
        if (this.presetAdapter != null) {
            this.presetAdapter.setSelectedId(positionId);
        }
    }

    public void clearHighlight(long playingId) {
        if (this.presetAdapter != null) {
            this.presetAdapter.setPlayingId(playingId);
        }
    }

    private void reloadIfNeeded() {
        // Loads now when hasPendingLoad() is true. Otherwise it only marks the list, so the next
        // visibility change loads it.
        if (this.hasPendingLoad()) {
            this.loadPresets();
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
            // The flag is checked again because another instance may have loaded in the meantime.
            if (needsReload) this.loadPresets();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // the Context may be null at this moment - then load on attach
        if (isVisibleToUser && needsReload) {
            if (this.getContext() != null) this.loadPresets();
            else this.pendingAttach = true;
        }
    }

    private void loadPresets() {
        // The flag is cleared before the task starts, so repeated visibility calls do not start a
        // second load.
        needsReload = false;
        new UserPresetsLoadTask(this)
                .execute(MusicDatabase.getInstance(this.getContext()));
    }

    @Override
    public void onStateRestored() {
        // Pushes the static cache into the adapter. A null cache is ignored.
        this.onPresetsLoaded(presets);
    }

    @Override
    protected void onViewCreatedState(View view) {
        final Context context = this.getContext();
        // A new layout manager is made for every view, while the adapter survives view recreation.
        this.layoutManager = new LinearLayoutManager(context);


        this.presetRecycler = view.findViewById(R.id.list);

        this.presetRecycler.setLayoutManager(this.layoutManager);

        this.presetRecycler.addItemDecoration(new DividerDecoration(context, false,
                ThemeTint.getDividerColor()));
        this.emptyView = view.findViewById(R.id.tvEmpty);

        // fast scroller for the list view

        final DFastScroller fastScroller = view.findViewById(R.id.fScroller);
        fastScroller.attach(this.presetRecycler, null);
        this.settingsButton = view.findViewById(R.id.btn_library_settings);
        this.settingsButton.setOnClickListener(this);
        boolean noAdapter = this.presetAdapter == null;
        this.setupAdapter(context, noAdapter);
        // A reused adapter with no reload pending already has its items, so the progress and empty
        // state are settled now.
        if (!noAdapter && !needsReload) {
            hideProgress(view);
            this.updateEmptyVisibility(-1);

        }
    }

    @Override
    protected void onClearViews() {
        // Detaching lets the recycler release the manager and adapter. A null layoutManager turns
        // scroll saving and restoring into no-ops.
        presetRecycler.setLayoutManager(null);
        layoutManager = null;
        presetRecycler.setAdapter(null);

        this.presetRecycler = null;
        this.emptyView = null;
        this.settingsButton = null;
    }

    private void setupAdapter(final Context context,
                              boolean createAdapter) {
        if (createAdapter) {
            presetAdapter = new ArtistAdapter(context, this);
            presetAdapter.setHasStableIds(true);
        }
        this.presetRecycler.setAdapter(this.presetAdapter);

        final ActivityMain am = this.getMainActivity();
        if (am != null) {
            final long[] currentKey = am.getSelectedIds(3);
            // The returned array must hold at least two ids.
            this.presetAdapter.setIds(currentKey[0], currentKey[1]);
        }
    }

    private void onPresetsLoaded(final List<ArtistEntry> songs) {
        if (songs == null) return;
        // The cache is updated even without an adapter, so a later view can use it.
        presets = songs;

        if (this.presetAdapter == null) return;

        this.presetAdapter.setItems(songs);

        if (!this.isViewCreated()) return;
        this.hideProgress(null);

        this.updateEmptyVisibility(songs.size());
    }

    public static void triggerReload(UserPresetsFragment f) {
        // The flag is set even when no instance exists, so the next visible one loads.
        needsReload = true;
        if (f != null) f.reloadIfNeeded();
    }
}
