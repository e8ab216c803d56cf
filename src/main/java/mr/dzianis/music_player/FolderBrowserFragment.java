/*
 * Shows the music library as folders in a RecyclerView, either as one flat filterable list or as a
 * tree that is walked one level at a time. A LoadFolderTask reads the folder nodes from
 * MusicDatabase off the main thread and hands them to onListLoaded. onListLoaded stores them in
 * the static cachedEntries, which every instance shares, and filtering and tree navigation then
 * work only on that cache. In tree mode changeFolder drives each move: it saves the scroll
 * position, lets navigate rebuild the listing, pushes or pops positionStack and tells ActivityMain
 * which folder is open. The static loadState, together with pendingLoad, decides when a new load
 * must start.
 */
package mr.dzianis.music_player;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import mr.dzianis.music_player.adapter.DividerDecoration;
import mr.dzianis.music_player.adapter.FolderAdapter;
import mr.dzianis.music_player.adapter.FolderEntry;
import mr.dzianis.music_player.adapter.RowClickListener;
import mr.dzianis.music_player.track.Range;
import mr.dzianis.music_player.track.key.ItemKey;
import mr.dzianis.music_player.track.key.PathKey;
import mr.dzianis.music_player.ui.DEditText;
import mr.dzianis.music_player.ui.DFastScroller;
import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.FileUtils;
import mr.dzianis.music_player.util.ScreenDensity;
import mr.dzianis.music_player.util.ThemeTint;
import mr.dzianis.music_player.util.UiHelper;
import mr.dzianis.music_player.util.ViewHelpers;

public class FolderBrowserFragment extends RecyclerScrollFragment implements RowClickListener, TextWatcher, View.OnLongClickListener {

    // 1 = reload needed, 0 = loading, -1 = loaded
    private static int loadState = 1;
    /**
     * Used when the position stack is empty, so going up then scrolls to the first row with no
     * offset.
     */
    private static final Range EMPTY_POSITION = new Range(0, 0);

    /**
     * Length of the root path "/". A currentPath no longer than this is the root, where going up
     * does nothing and the up button slides out.
     */
    private int rootLength = 1;
    /**
     * Static, so a list loaded by one instance outlives view and fragment recreation; null until
     * the first load ends.
     */
    private static List<FolderEntry> cachedEntries = null;
    /**
     * Folder shown in tree mode. It is set to null when the loaded list is empty, which turns
     * changeFolder into a no-op.
     */
    private String currentPath = null;
    /**
     * True when the last click opened a folder's tracks without replacing the listing on screen;
     * see navigate.
     */
    private boolean singleResult = false;

    private TextView emptyText;
    private DEditText searchField;
    private ImageButton clearSearchButton;
    private Button settingsButton;
    Button folderUpButton;
    private RecyclerView recyclerView;
    private FolderAdapter adapter;

    private final static OvershootInterpolator overshootInterpolator = new OvershootInterpolator();

    /**
     * Path that the top of positionStack belongs to; changeFolder compares against it to decide
     * whether to push a position, or on going up whether to pop one.
     */
    private String lastPath = "";
    /**
     * Scroll positions saved on each step down, as (adapter position, top offset in pixels),
     * popped on each step up and carried across saved state.
     */
    private ArrayList<Range> positionStack = new ArrayList<>();

    /**
     * Set when a load was requested before the fragment had a Context; onAttach then starts it.
     */
    private boolean pendingLoad;
    private boolean searchShown = true;
    /**
     * Trimmed search text; null only until onViewCreatedState reads the saved value from AppPrefs.
     */
    private String searchQuery = null;

    /**
     * Attached only to the slide-out animation of the up button.
     */
    private final AnimatorListenerAdapter slideListener = new HideButtonAnimatorListener(this);

    /**
     * +1 or -1, so the up button slides off toward the end edge in both left-to-right and
     * right-to-left layouts.
     */
    private int slideDirection;
    /**
     * 25 dp in pixels, added to the button width so the slide ends with the button fully off
     * screen.
     */
    private float slideDistance;

    public static FolderBrowserFragment newInstance(int i) {
        return new FolderBrowserFragment();
    }

    public FolderBrowserFragment() {
        setLayoutResId(R.layout.f_recycler_with_empty_search);
        this.pendingLoad = false;
    }

    /**
     * Only in tree mode and only once entries are cached. An existing currentPath is kept;
     * otherwise the last path saved in AppPrefs is used if it starts with "/", and "/" if not.
     */
    private void initCurrentPath() {
        if (AppPrefs.isFileModeZero()) return;
        String lastOpenedPath = AppPrefs.getFileBrowserLastPath();
        if (this.cachedEntries != null && !this.cachedEntries.isEmpty()) {
            this.rootLength = 1;
            if (this.currentPath == null) {
                this.currentPath = lastOpenedPath != null && lastOpenedPath.startsWith("/")
                        ? lastOpenedPath
                        : "/";
            }
        }
    }

    /**
     * Tells ActivityMain which folder is now open, and whether the move only opened that folder's
     * tracks.
     */
    private void updateActivityPath() {
        ActivityMain activity = getMainActivity();
        if (activity != null) {
            activity.onFolderChanged(buildRequest(this.currentPath, true), this.singleResult);
        }
    }

    private Range popPosition() {
        if (this.positionStack.isEmpty()) {
            return EMPTY_POSITION;
        }
        return this.positionStack.remove(this.positionStack.size() - 1);
    }

    /**
     * Range.start is the adapter position and Range.end the pixel offset of that row's top, as
     * stored by saveScrollPosition. lastPath then points at the folder now shown.
     */
    private void restorePosition() {
        Range range = popPosition();
        LinearLayoutManager lm = this.layoutManager;
        if (lm != null) {
            lm.scrollToPositionWithOffset(range.start, range.end);
        }
        this.lastPath = this.currentPath;
    }

    /**
     * Flat mode centers a wrap-content list and shows the search bar if it was left open. Tree
     * mode fills the frame from the top and always hides the search bar.
     */
    private void applySearchLayout() {
        View root = getView();
        ViewGroup viewGroup = this.recyclerView;
        if (root != null && viewGroup != null) {
            boolean isShown = false;
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewGroup.getLayoutParams();
            if (AppPrefs.isFileModeZero()) {
                layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                isShown = this.searchShown;
            } else {
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                layoutParams.gravity = Gravity.TOP;
            }
            viewGroup.setLayoutParams(layoutParams);
            setSearchViewsVisibleFor(isShown, root);
        }
    }

    /**
     * When hasPendingLoad reports true the load starts now; otherwise loadState is set back to 1
     * so that onVisibilityChanged loads the next time the fragment is shown.
     */
    private void reloadIfNeeded() {
        if (hasPendingLoad()) startLoad();
        else loadState = 1;
    }

    /**
     * loadState 0 marks a load in flight; the database work runs off the main thread and ends in
     * onListLoaded.
     */
    private void startLoad() {
        loadState = 0;
        new LoadFolderTask(this).execute(MusicDatabase.getInstance(getContext()));
    }

    /**
     * Does nothing before the first load or without an adapter. After filtering, the empty view
     * follows the adapter's new row count.
     */
    private void applyFilter(String query) {
        List<FolderEntry> folderEntries = cachedEntries;
        FolderAdapter folderAdapter = adapter;
        if (folderAdapter != null && folderEntries != null) {
            folderAdapter.setFilter(query);
            adapter.setItems(filterEntries(folderEntries, query));
            updateEmptyView(-1);
        }
    }

    /**
     * Builds one level of the tree under folderPath: a "." row for the folder itself, then one row
     * per distinct next path segment. Example with folderPath "/music/": "/music/a/x/" and
     * "/music/a/y/" both give the segment "a" between index 7 and the next "/", so one row "a" is
     * added, and "/music/b/" adds "b". Duplicates are checked only against the previous row, so
     * cachedEntries must keep the paths of one folder next to each other. Each row keeps the id,
     * path and count of the first entry seen for its name.
     */
    private List<FolderEntry> buildFolderList(String folderPath) {
        List<FolderEntry> entries = cachedEntries;
        List<FolderEntry> folders = new ArrayList<>();
        int prefixLength = folderPath.length();
        folders.add(new FolderEntry(0, folderPath, ".", folderPath, 0));
        FolderEntry lastFolder = null;
        for (FolderEntry entry : entries) {
            if (entry.path.startsWith(folderPath)) {
                // An entry with no "/" after the prefix adds no row.
                int separatorIndex = entry.path.indexOf('/', prefixLength);
                if (separatorIndex > -1) {
                    String folderName = entry.path.substring(prefixLength, separatorIndex);
                    if (lastFolder == null || !folderName.equals(lastFolder.name)) {
                        lastFolder = new FolderEntry(entry.id,
                                entry.path, folderName, "", entry.count);
                        folders.add(lastFolder);
                    }
                }
            }
        }
        return folders;
    }

    /**
     * position is an adapter row, -3 to go up one level, or -2 to rebuild the current folder after
     * a load. Only a real move changes currentPath and saves it to AppPrefs.
     */
    private void navigate(int position) {
        boolean pathChanged = false;
        if (position == -3) {
            if (this.currentPath.length() > this.rootLength) {
                this.currentPath = FileUtils.getGrandparentDir(this.currentPath);
                pathChanged = true;
            }
        } else if (position != -2) {
            this.currentPath = adapter.getItem(position).path;
            pathChanged = true;
        }
        if (pathChanged) {
            AppPrefs.setFileBrowserLastPath(this.currentPath);
        }
        int currentPathLength = this.currentPath.length();
        String currentPath = this.currentPath;
        if (position == -2) {
            // Move up if the current folder is listed but has nothing nested in it
            if (currentPath.length() > this.rootLength) {
                // The scan stops at the first entry below currentPath. The folder is dropped only
                // when no such entry exists and the folder itself is listed, and only this local
                // copy moves up.
                boolean noNestedEntry = true;
                boolean isCurrentFound = false;
                for (FolderEntry entry : cachedEntries) {
                    if (entry.path.startsWith(currentPath) && entry.path.length() > currentPath.length()) {
                        noNestedEntry = false;
                        break;
                    }
                    if (!isCurrentFound && entry.path.equals(currentPath)) isCurrentFound = true;
                }
                if (noNestedEntry && isCurrentFound) {
                    currentPath = FileUtils.getGrandparentDir(currentPath);
                }
            }
        }
        final List<FolderEntry> entries = buildFolderList(currentPath);
        // Uses the length taken before any -2 adjustment: the up button slides in below the root
        // and slides out at it.
        animateFolderUp(currentPathLength > this.rootLength ? 1 : 0);
        final boolean singleResultOld = singleResult;
        // A row click whose folder has no children is a single result, as is a click on ".", which
        // opens the folder's own tracks. The previous listing stays on screen and nothing is
        // pushed or scrolled.
        this.singleResult = position != -2 && position != -3 && (position == 0 || entries.size() == 1);
        if (!singleResult) {
            boolean doAnimate = position != 0 && !(singleResultOld && position == -3);
            // Otherwise the list is hidden at once and faded back in after the new rows are set.
            if (doAnimate) {
                recyclerView.clearAnimation();
                recyclerView.setAlpha(0.0f);
            }

            // Tree listings are never filtered, so any filter left over from a search is cleared.
            adapter.setFilter((String) null);
            adapter.setItems(entries);

            if (doAnimate) recyclerView.animate().alpha(1.0f);
        }
    }

    /**
     * State 0 slides the button off the end edge and is the only case that uses slideListener.
     * State 1 slides it back with an overshoot and makes it visible, and states 2 and 3 dim it to
     * 12% alpha and restore it. Example: a 120 px button at density 2 in a left-to-right layout
     * slides 120 + 50 = 170 px to the right.
     */
    private void animateFolderUp(int state) {
        if (folderUpButton == null) return;
        final Button btnUp = folderUpButton;
        btnUp.clearAnimation();
        switch (state) {
            case 0:
                // Slide out
                btnUp.animate()
                        .setListener(slideListener)
                        .setInterpolator(null)
                        .setDuration(222)
                        .translationX(slideDirection * (btnUp.getWidth() + slideDistance));
                break;
            case 1:
                // Slide in
                btnUp.animate()
                        .setListener(null)
                        .setInterpolator(overshootInterpolator)
                        .setDuration(333)
                        .translationX(0);
                btnUp.setVisibility(View.VISIBLE);
                break;
            case 2:
                // Fade out
                btnUp.animate()
                        .setListener(null)
                        .setInterpolator(null)
                        .setDuration(151)
                        .alpha(.12f);
                break;
            case 3:
                // Fade in
                btnUp.animate()
                        .setListener(null)
                        .setInterpolator(null)
                        .setDuration(151)
                        .alpha(1f);
                break;
        }
    }

    /**
     * Called by ScrollTouchListener: the up button fades while the list is being moved and comes
     * back when the finger is lifted.
     */
    void onListTouch(int action) {
        animateFolderUp(action == MotionEvent.ACTION_MOVE ? 2 : 3);
    }

    /**
     * In flat mode a click opens the row's tracks in ActivityMain; in tree mode it moves into that
     * folder.
     */
    private void openItem(int position) {
        ActivityMain activity = getMainActivity();
        if (activity == null) return;

        if (AppPrefs.isFileModeZero()) {
            activity.openTracks(buildRequestAt(position, true));
        } else {
            changeFolder(position);
        }
    }

    private void showItemMenu(int position) {
        ActivityMain activityMain = getMainActivity();
        if (activityMain != null) {
            activityMain.showTracksMenu(buildRequestAt(position, false));
        }
    }

    /**
     * Order matters: the scroll position is read before navigate replaces the rows. It is pushed
     * only when the move went down into a new listing, so not on going up, a refresh, a single
     * result or a return to lastPath. Afterwards, going down scrolls to the top and a refresh
     * scrolls to the selected row if there is one. Going up restores the popped position unless
     * the folder is lastPath itself. A refresh does not notify ActivityMain.
     */
    private void changeFolder(final int position) {
        if (currentPath == null) return;
        // Going up at the root is ignored.
        if (position == -3 && currentPath.length() == rootLength) return;

        final Range savedPosition = saveScrollPosition();
        navigate(position);
        if (savedPosition != null &&
                position != -3 &&
                position != -2 &&
                !singleResult &&
                !currentPath.equals(lastPath)) {
            pushPosition(savedPosition);
        }

        if (position != -3) {
            if (position != -2) {
                if (!singleResult) scrollTo(0);
            } else {
                int selectedPosition = adapter.indexOfSelected();
                if (selectedPosition > -1) scrollTo(selectedPosition);
            }
        } else {
            if (currentPath.equals(lastPath)) scrollTo(0);
            else restorePosition();
        }
        if (position != -2) updateActivityPath();
    }

    private void scrollTo(int position) {
        LinearLayoutManager lm = layoutManager;
        if (lm != null) lm.scrollToPosition(position);
    }

    private void goUp() {
        if (!AppPrefs.isFileModeZero()) {
            changeFolder(-3);
        }
    }

    /**
     * Returns the first visible row and the top of its view in pixels, or null when there is no
     * layout manager or no visible row. A negative top means the row is partly scrolled off.
     */
    private Range saveScrollPosition() {
        LinearLayoutManager lm = layoutManager;
        if (lm != null) {
            int firstVisibleItemPosition = lm.findFirstVisibleItemPosition();
            if (firstVisibleItemPosition > -1) {
                View firstVisibleItemView = lm.findViewByPosition(firstVisibleItemPosition);
                int topOffset = firstVisibleItemView != null ?
                        firstVisibleItemView.getTop() : 0;
                return new Range(firstVisibleItemPosition, topOffset);
            }
        }
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the search state so a new view or a new instance starts with it.
        AppPrefs.setSearchFolders(this.searchShown, this.searchQuery);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only a change after trimming refilters, so typing a trailing space does not rebuild the
        // list.
        String trim = editable.toString().trim();
        if (!trim.equals(searchQuery)) {
            searchQuery = trim;
            applyFilter(trim);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) { }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) { }

    /**
     * Runs for each new view, while the adapter and the search state outlive the view. Search
     * state is read from AppPrefs only while searchQuery is still null, and a kept adapter is
     * reattached. The text watcher is added after setText, so restoring the query does not trigger
     * afterTextChanged.
     */
    @Override
    protected void onViewCreatedState(View view) {
        Context context = getContext();
        this.layoutManager = new LinearLayoutManager(context);
        this.recyclerView = view.findViewById(R.id.list);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.addItemDecoration(
                new DividerDecoration(context, false, ThemeTint.getAlphaMask()));
        setupRecyclerView(this.recyclerView);

        this.emptyText = view.findViewById(R.id.tvEmpty);

        DFastScroller scroller = view.findViewById(R.id.fScroller);
        scroller.attach(this.recyclerView, null);

        if (this.searchQuery == null) {
            this.searchShown = AppPrefs.isSearchFolders();
            this.searchQuery = AppPrefs.getSearchFoldersQuery();
        }
        this.searchField = view.findViewById(R.id.search_edittext);
        this.searchField.setText(this.searchQuery);
        this.searchField.addTextChangedListener(this);
        this.searchField.bindToRoot(view);
        this.clearSearchButton = view.findViewById(R.id.clear_search);
        this.clearSearchButton.setOnClickListener(this);
        this.clearSearchButton.setOnLongClickListener(this);

        this.settingsButton = view.findViewById(R.id.btn_library_settings);
        this.settingsButton.setOnClickListener(this);
        this.folderUpButton = view.findViewById(R.id.folderUp);
        this.folderUpButton.setOnClickListener(this);

        boolean isNewAdapter = adapter == null;
        setupAdapter(context, isNewAdapter);
        applySearchLayout();
        initCurrentPath();

        // A reused adapter already holds rows, so once loading has ended the empty view and
        // progress are updated at once.
        if (!isNewAdapter) {
            if (loadState < 0) updateEmptyView(-1);
            if (loadState < 0) hideProgress(view);
        }
    }

    /**
     * A stale list loads when the fragment becomes visible; without a Context the load waits for
     * onAttach.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible && loadState > 0) {
            if (getContext() != null) startLoad();
            else pendingLoad = true;
        }
    }

    /**
     * Restores the scroll stack and lastPath written by writeState under the same keys.
     */
    @Override
    protected void readState(Bundle state) {
        super.readState(state);
        positionStack = state.getParcelableArrayList("sgus");
        lastPath = state.getString("sgusp", "");
    }

    @Override
    protected void writeState(Bundle state) {
        super.writeState(state);
        state.putParcelableArrayList("sgus", positionStack);
        state.putString("sgusp", lastPath);
    }

    /**
     * A long press on the clear button empties the query and closes the search bar.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.clear_search:
                searchField.setText("");
                setSearchVisible(false);
                break;
            default:
        }
        return false;
    }

    /**
     * Shows the cached list again; onListLoaded returns at once if nothing has been loaded yet.
     */
    @Override
    public void onStateRestored() {
        onListLoaded(cachedEntries);
    }

    /**
     * Drops every view reference so the old view can be collected; the adapter itself is kept for
     * the next view.
     */
    @Override
    protected void onClearViews() {
        recyclerView.setLayoutManager(null);
        this.layoutManager = null;
        recyclerView.setAdapter(null);
        recyclerView = null;
        this.emptyText = null;
        this.settingsButton = null;
        this.searchField = null;
        this.folderUpButton = null;
        this.clearSearchButton = null;
    }

    /**
     * Creates a new adapter and reloads the folders from the database.
     */
    public void restoreScrollPosition() {
        setupAdapter(getContext(), true);
        startLoad();
    }

    public void toggleSearch() {
        setSearchVisible(!this.searchShown);
    }

    /**
     * Needs a view. Showing the bar refilters with the stored query and opens the keyboard only
     * when that query is empty. Hiding it shows the unfiltered list. searchQuery itself is kept
     * either way.
     */
    private void setSearchVisible(boolean visible) {
        View view = getView();
        if (view == null) return;
        this.searchShown = visible;
        setSearchViewsVisible(view, visible);
        if (visible) {
            applyFilter(this.searchQuery);
            if (searchQuery == null || searchQuery.trim().isEmpty()) {
                searchField.requestFocus();
                UiHelper.showKeyboard(getActivity(), searchField);
            }
        } else {
            applyFilter((String) null);
            UiHelper.hideKeyboard(getActivity());
        }
    }

    /**
     * The flat-mode flag is set only when the adapter is created, so a mode change needs a new
     * adapter. The up button slides in only in tree mode below the root.
     */
    private void setupAdapter(Context context, boolean isNewAdapter) {
        if (isNewAdapter) {
            adapter = new FolderAdapter(context, this);
            adapter.setFileMode(AppPrefs.isFileModeZero());
        }
        recyclerView.setAdapter(adapter);
        ActivityMain activity = getMainActivity();
        if (activity != null) {
            adapter.setIds(activity.getSelectedIds(1));
        }
        int fileMode = AppPrefs.isFileModeZero()
                || this.currentPath == null
                || this.currentPath.length() <= this.rootLength
                ? 0 : 1;
        animateFolderUp(fileMode);
    }

    /**
     * A negative itemCount means the adapter's current row count is used. With no rows the list is
     * hidden, the settings button is shown and the up button slides out. The message says nothing
     * matched only in flat mode with search text present.
     */
    private void updateEmptyView(int itemCount) {
        final TextView emptyTextView = this.emptyText;
        if (emptyTextView == null) return;
        int count = itemCount < 0 ? adapter.getItemCount() : itemCount;
        if (count > 0) {
            emptyTextView.setVisibility(View.GONE);
            settingsButton.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            Context context = getContext();
            if (context != null) {
                if (AppPrefs.isFileModeZero() && searchShown && searchField != null && !ViewHelpers.getTextOrEmpty(searchField).trim().isEmpty()) {
                    emptyTextView.setText(context.getString(R.string.info_nothing_here));
                } else {
                    emptyTextView.setText(context.getString(R.string.info_empty_folders));
                }
            }
            emptyTextView.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.VISIBLE);
            animateFolderUp(0);
        }
    }

    /**
     * Receives view ids, not row positions. The clear button empties non-empty text first and
     * hides the search bar on the next press.
     */
    @Override
    public void onItemAction(int position) {
        switch (position) {
            case R.id.folderUp:
                goUp();
                break;
            case R.id.clear_search:
                if (ViewHelpers.getTextOrEmpty(searchField).length() > 0) {
                    searchField.setText("");
                } else {
                    setSearchVisible(false);
                }
                break;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        openItem(position);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        showItemMenu(position);
        return true;
    }

    /**
     * Runs a load deferred by onVisibilityChanged, if the list is still marked stale.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (pendingLoad) {
            pendingLoad = false;
            if (loadState > 0) startLoad();
        }
    }

    private ItemKey buildRequestAt(int i, boolean z) {
        return buildRequest(adapter.getItem(i).path, z);
    }

    /**
     * folderMode picks which MusicDatabase flag goes into the PathKey: isSyncDisabled for folder
     * changes and opening tracks, isCountingEnabled for the item menu.
     */
    private ItemKey buildRequest(String path, boolean folderMode) {
        return new PathKey(path, folderMode ? MusicDatabase.isSyncDisabled() : MusicDatabase.isCountingEnabled());
    }

    /**
     * lastPath is set to the folder just entered, so a later step up knows the stack top belongs
     * to it.
     */
    private void pushPosition(Range range) {
        if (range == null) return;
        this.positionStack.add(range);
        this.lastPath = this.currentPath;
    }

    public void setSelectedId(long id) {
        if (adapter != null) {
            adapter.setSelectedId(id);
        }
    }

    /**
     * Caches the list first, even with no adapter or view, so a later view can show it. loadState
     * goes to -1 only from 0, so a reload requested during the load stays pending. Flat mode shows
     * the list filtered by the open search. Tree mode rebuilds the current folder with
     * changeFolder(-2), or clears currentPath when nothing was found.
     */
    private void onListLoaded(List<FolderEntry> entries) {
        if (entries == null) return;
        cachedEntries = entries;
        if (loadState == 0) loadState = -1;
        if (adapter == null) return;
        if (!isViewCreated()) return;

        hideProgress((View) null);
        applySearchLayout();
        initCurrentPath();

        if (AppPrefs.isFileModeZero()) {
            if (searchShown) {
                entries = filterEntries(entries, searchQuery);
            }
            adapter.setFilter(searchShown ? searchQuery : null);
            adapter.setItems(entries);
        } else {
            if (!entries.isEmpty()) {
                changeFolder(-2);
            } else {
                currentPath = null;
                adapter.setFilter((String) null);
                adapter.setItems(entries);
            }
        }
        int entryCount = entries.size();
        updateEmptyView(entryCount);
    }

    /**
     * Marks the cached list stale for every instance; the given instance, if any, reloads now or
     * the next time it is shown.
     */
    public static void requestReload(FolderBrowserFragment fragmentInstance) {
        loadState = 1;
        if (fragmentInstance != null) {
            fragmentInstance.reloadIfNeeded();
        }
    }

    public void setCheckedId(long id) {
        if (adapter != null) {
            adapter.setPlayingId(id);
        }
    }

    // Letters must appear in order but not necessarily adjacent
    public static List<FolderEntry> filterEntries(List<FolderEntry> entries, String query) {
        // A null or empty query returns the given list itself, not a copy.
        if (query == null || query.isEmpty()) return entries;
        // Matching ignores case and uses the row label. Example: "bt" keeps "beatles", with b at
        // index 0 and t at index 3.
        String lowerQuery = query.toLowerCase();
        List<FolderEntry> filtered = new ArrayList<>();
        for (FolderEntry entry : entries) {
            String itemName = entry.label.toLowerCase();
            if (matchesSubsequence(itemName, lowerQuery)) {
                filtered.add(entry);
            }
        }
        return filtered;
    }

    /**
     * Each query letter is searched from just past the previous match, so a repeated letter needs
     * its own occurrence: "aa" fails on "ab" because the second a is looked for from index 1.
     */
    private static boolean matchesSubsequence(String itemName, String lowerQuery) {
        int charIndex = 0;
        for (int queryCharIndex = 0, queryLength = lowerQuery.length(); queryCharIndex < queryLength; queryCharIndex++) {
            char queryChar = lowerQuery.charAt(queryCharIndex);
            charIndex = itemName.indexOf(queryChar, charIndex);
            if (charIndex < 0) return false;
            charIndex++;
        }
        return true;
    }

    /**
     * Holds the fragment weakly so a running load does not keep a destroyed fragment alive, and
     * the result is dropped if the fragment was collected. Preferences are read when the task is
     * built, so a load uses the modes in force when it started.
     */
    private static class LoadFolderTask extends AsyncTask<MusicDatabase, Void, List<FolderEntry>> {

        private WeakReference<FolderBrowserFragment> activityRef;
        private boolean showAll;
        private boolean showFiles;

        LoadFolderTask(FolderBrowserFragment fragment) {
            this.activityRef = new WeakReference<>(fragment);
            // showAll can be true only in flat mode and showFiles only in tree mode.
            this.showAll = AppPrefs.isFileModeZero() && AppPrefs.isShowAllFiles();
            this.showFiles = !AppPrefs.isFileModeZero();
        }

        @Override
        protected List<FolderEntry> doInBackground(MusicDatabase... params) {
            return params[0].getFolderNodes(showAll, true, showFiles);
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(List<FolderEntry> entries) {
            FolderBrowserFragment fragment = activityRef.get();
            if (fragment != null) {
                fragment.onListLoaded(entries);
            }
        }
    }

    private void setSearchViewsVisible(View view, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        view.findViewById(R.id.search_shadow).setVisibility(visibility);
        view.findViewById(R.id.search_layout).setVisibility(visibility);
    }

    private void setSearchViewsVisibleFor(boolean visible, View view) {
        if (view == null) return;
        setSearchViewsVisible(view, visible);
    }

    /**
     * Hooks up the touch listener that dims the up button during scrolling, and sizes the up
     * button's slide-out.
     */
    private void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.addOnItemTouchListener(new ScrollTouchListener(this));

        final float DENSITY = ScreenDensity.getDensity();
        this.slideDistance = 25 * DENSITY;
        this.slideDirection = UiHelper.isRtl(recyclerView.getContext()) ? -1 : 1;
    }
}
