package mr.dzianis.music_player;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import mr.dzianis.music_player.adapter.DragCallback;
import mr.dzianis.music_player.adapter.PlaylistItem;
import mr.dzianis.music_player.adapter.SongAdapter;
import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.track.key.AlbumKey;
import mr.dzianis.music_player.track.key.ArtistKey;
import mr.dzianis.music_player.track.key.FolderKey;
import mr.dzianis.music_player.track.key.GenreKey;
import mr.dzianis.music_player.track.key.GroupKey;
import mr.dzianis.music_player.track.key.ItemKey;
import mr.dzianis.music_player.track.key.PathKey;
import mr.dzianis.music_player.ui.CoverBackgroundLayout;
import mr.dzianis.music_player.ui.DEqSeekBar;
import mr.dzianis.music_player.ui.DFastScroller;
import mr.dzianis.music_player.ui.DSeekBar;
import mr.dzianis.music_player.ui.DSlider;
import mr.dzianis.music_player.ui.DTextView;
import mr.dzianis.music_player.ui.SnackbarFactory;
import mr.dzianis.music_player.ui.TouchDispatcher;
import mr.dzianis.music_player.ui.WaveformGenerator;
import mr.dzianis.music_player.ui.dialogs.DialogBuilder;
import mr.dzianis.music_player.ui.dialogs.DialogItems;
import mr.dzianis.music_player.ui.dialogs.Dialogs;
import mr.dzianis.music_player.ui.folders.WhiteDirsDialog;
import mr.dzianis.music_player.ui.screens.ScreenStack;
import mr.dzianis.music_player.ui.slidinguppanel.SlidingUpPanelLayout;
import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.ArtworkCache;
import mr.dzianis.music_player.util.FileUtils;
import mr.dzianis.music_player.util.HeadsetUtils;
import mr.dzianis.music_player.util.LyricsScroller;
import mr.dzianis.music_player.util.SleepTimerDialog;
import mr.dzianis.music_player.util.SortSettings;
import mr.dzianis.music_player.util.TagEditor;
import mr.dzianis.music_player.util.TextEditDialogs;
import mr.dzianis.music_player.util.ThemeTint;
import mr.dzianis.music_player.util.TimeFormat;
import mr.dzianis.music_player.util.TrackSorter;
import mr.dzianis.music_player.util.VolumeOverlay;
import mr.dzianis.music_player.util.UiHelper;

/**
 * The main screen: the library pages (playlists, folders, albums, artists, genres), the track list
 * of the open item, the now-playing panel and the overlay screens on one root. Playback goes
 * through the bound ServiceMusic.
 */
public class ActivityMain extends AppCompatActivity implements AddTracksFragment.TracksListener,
        SongAdapter.Listener, MusicCallbacks.ServiceMusicCallback {

    /** Pages of pageSwitcher: the library tabs, the open item's tracks, the playlists. */
    static final int PAGE_LIBRARY = 0, PAGE_TRACKS = 1, PAGE_PLAYLISTS = 2;
    /** Request code of the SD-card access that a pending track request waits for. */
    static final int REQUEST_SD_CARD = 12334;

    /** Changes to apply when the activity is next created (ImageChoiceListener). */
    private static int pendingChanges;

    TouchDispatcher root;
    ScreenStack screens;
    MusicServiceConnector connector;
    MusicDatabase playlists;
    ServiceMusic musicService;
    final Handler handler = new Handler();

    /** The item whose tracks the track page shows, and the track last opened from it. */
    public ItemKey currentKey;
    Track currentTrack;
    TrackRequest pendingRequest;

    PageSwitcher pageSwitcher;
    SongAdapter tracksAdapter;
    SortSettings sortSettings;
    private RecyclerView trackList;
    private TextView headerTitle, emptyView;
    private int libraryTab = 2;

    // Now-playing panel: the views PanelSlideHandler fades and moves.
    SlidingUpPanelLayout controlsPanel;
    View collapsedView, popInView, fadeInView, secondFadeInView, slidingView, seekOverlay, focusView;
    TextView titleView;
    float slideShiftX, slideShiftY;
    boolean lyricsEnabled = true;
    Runnable hideControlsRunnable;
    private ImageButton playButton, collapsedPlayButton;
    private TextView artistView, timeView, collapsedTitle, lyricsText;
    /** Reads the track's lyrics (tag or .lrc beside it); synced ones follow playback. */
    final LyricsScroller lyrics = new LyricsScroller();
    private Track lyricsTrack;

    // Progress and seeking: the slider follows the service, holding prev/next scans.
    final Handler progressHandler = new Handler();
    Runnable progressUpdater;
    DSlider progressView;
    int progressTarget;
    final SeekAnimator seekAnimator = new SeekAnimator();
    long seekTarget;
    int seekStep, seekDirection, seekRepeatDelay;
    long seekDelay;
    boolean seekStarted, seekHandled, seekRepeated, seekRepeatStopped;
    Runnable seekRunnable;
    private final Runnable seekTicker = new ProgressTicker(this);
    private final Runnable seekSmoother = new SeekSmoothingRunnable(this);
    private final Runnable overlayHider = new HideProgressRunnable(this);

    Object activeDialog;
    int onceFlags;
    boolean resumePending;
    private boolean closing;
    private MainReceiver receiver;

    /** The chosen language (settings) applies to the activity's resources. */
    @Override
    protected void attachBaseContext(android.content.Context base) {
        super.attachBaseContext(AppPrefs.applyLocaleContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeTint.getThemeStyle());
        super.onCreate(savedInstanceState);
        App.activeCount++;
        // The change marked before a restart (ImageChoiceListener) applies once the new screen is up.
        handler.post(new PendingUpdateRunnable(this));
        setContentView(R.layout.a_main);
        // The title bar in the chosen language: the manifest's label comes in the system's.
        setTitle(R.string.app_name);
        if (AppPrefs.isFullScreen() && !hasAds()) setFullScreen(true);
        ThemeTint.resolveAttrs(this);
        root = findViewById(R.id.root);
        root.addOnLayoutChangeListener(new ActivityLayoutListener(this));
        screens = new ScreenStack(this, root);
        playlists = MusicDatabase.getInstance(this);
        sortSettings = App.getInstance().getSortSettings();
        onceFlags = AppPrefs.getOnce();
        headerTitle = findViewById(R.id.header_title);
        emptyView = findViewById(R.id.tv_tracks_empty);

        tracksAdapter = new SongAdapter(this, this);
        trackList = findViewById(R.id.rv_tracks);
        trackList.setLayoutManager(new LinearLayoutManager(this));
        trackList.setAdapter(tracksAdapter);
        dragHelper = new ItemTouchHelper(new DragCallback(tracksAdapter));
        dragHelper.attachToRecyclerView(trackList);
        ((DFastScroller) findViewById(R.id.fs_tracks)).attach(trackList, new SectionLabelFormatter(this));

        setupPanel();
        if (AppPrefs.isNowPlayingOnStart()) controlsPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        findViewById(R.id.b_menu).setOnClickListener(new MenuClickListener(this));
        findViewById(R.id.b_action).setOnClickListener(new ActionClickListener(this));
        pageSwitcher = new PageSwitcher();
        // A restart restores no checked tab: it would switch to the track page, whose list is lost.
        findViewById(R.id.tabs).setSaveFromParentEnabled(false);

        currentKey = ItemKey.createDefault();
        receiver = new MainReceiver(this);
        IntentFilter filter = new IntentFilter(App.ACTION_MEDIA_CHANGED);
        filter.addAction(ServiceMusic.ACTION_CHANGED);
        filter.addAction(ArtworkCache.mainAction);
        filter.addAction(WaveformGenerator.ACTION);
        registerReceiver(receiver, filter);

        connector = new MusicServiceConnector(this);
        connector.addListener(this);
        pageSwitcher.switchTo(PAGE_LIBRARY, null);
        PermissionUtil.ensureReadPermission(this);
        handleViewIntent(getIntent());
        // A restart made from the settings (language, now-playing style) comes back to them.
        if (getFragmentManager().findFragmentByTag("settings") != null) findViewById(R.id.settings).setVisibility(View.VISIBLE);
        if (AppPrefs.isShowWhatsNew()) screens.push(0, null);
        // The code check decides whether the daily usage ping may go out.
        UiHelper.checkConnectionAsync(state -> mr.dzianis.music_player.util.Logger.scheduleUpload(0));
    }

    private ItemTouchHelper dragHelper;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleViewIntent(intent);
    }

    /** A file opened from another app (through ActivityNull) plays at once; one the library lacks is scanned first. */
    private void handleViewIntent(Intent intent) {
        Uri uri = intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getData() : null;
        if (uri == null || uri.getPath() == null) return;
        if (!playFile(uri.getPath())) {
            MediaScannerConnection.scanFile(this, new String[]{uri.getPath()}, null, new MediaScanListener(this));
        }
    }

    /** Plays the library's track of that file; false when the library lacks it. */
    private boolean playFile(String path) {
        Track track = playlists.getTrackByPath(path, false);
        if (track != null) {
            openTracks(Collections.singletonList(track), -1);
            playTrack(track, 0);
        }
        return track != null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        App.visibleScreens |= 1;
        App.getCoverCache().activate();
    }

    @Override
    protected void onStop() {
        super.onStop();
        App.visibleScreens &= ~1;
        App.getCoverCache().deactivate();
    }

    @Override
    protected void onDestroy() {
        closing = true;
        unregisterReceiver(receiver);
        connector.removeListener(this);
        super.onDestroy();
        App.activeCount--;
        App.post(new AppStartupRunnable());
    }

    @Override
    public void onBackPressed() {
        if (screens.onBackPressed() || closeSettings()) return;
        if (tracksAdapter.getSelectedCount() > 0) {
            tracksAdapter.removeSelectionRange();
            return;
        }
        if (pageSwitcher.page == PAGE_TRACKS) {
            pageSwitcher.switchTo(currentKey.isType(0) ? PAGE_PLAYLISTS : PAGE_LIBRARY, null);
            return;
        }
        if (AppPrefs.isExitDoubleTapBack() && doubleTapExit.handleBackPress()) return;
        super.onBackPressed();
    }

    private final mr.dzianis.music_player.util.DoubleTapExit doubleTapExit = new mr.dzianis.music_player.util.DoubleTapExit();

    // ---- The service ----

    @Override
    public void onServiceReady(ServiceMusic service) {
        musicService = service;
        if (service != null && pendingRequest != null) {
            TrackRequest request = pendingRequest;
            pendingRequest = null;
            playTrack(request.track, request.position);
        }
        updateNowPlaying();
    }

    void handleBroadcast(Intent intent) {
        if (ServiceMusic.ACTION_CHANGED.equals(intent.getAction())) {
            updateNowPlaying();
            // The output may have changed: the open equalizer shows the levels the device now has.
            if (eqPanel.getVisibility() == View.VISIBLE && musicService != null
                    && !eqBarsShow(musicService.getEqualizer().getBandLevels())) fillEqualizer(musicService.getEqualizer());
        } else if (ArtworkCache.mainAction.equals(intent.getAction())) {
            Bitmap cover = currentTrack != null ? App.getCoverCache().getBitmapFor(1, currentTrack) : null;
            if (cover != null) {
                ((ImageView) popInView).setImageBitmap(cover);
                // The blurred copy behind the panel is made before the main one and not announced.
                ((CoverBackgroundLayout) findViewById(R.id.panel)).setCover(App.getCoverCache().getBitmapFor(512, currentTrack));
            }
        } else if (WaveformGenerator.ACTION.equals(intent.getAction())) {
            // The waveform worked out for the playing track replaces the plain bar.
            if (currentTrack != null && intent.getLongExtra("song_id", -1) == currentTrack.folderId && intent.hasExtra("song_data")) {
                progressView.setWaveform(WaveformGenerator.decodeLevels(intent.getStringExtra("song_data")));
            }
        } else {
            reloadLibrary();
        }
    }

    /** Plays the track from the list it was opened in, at its place there. */
    void playTrack(Track track, int position) {
        ItemKey key = currentKey;
        int index = key.tracks.indexOf(track);
        if (index < 0) {
            key = new GroupKey(-1, track.album, Collections.singletonList(track));
            index = 0;
        }
        currentTrack = track;
        if (musicService == null) {
            pendingRequest = new TrackRequest(track, position, false);
            connector.addListener(this);
            return;
        }
        musicService.play(key, index);
        tracksAdapter.setCurrentId(track.id);
    }

    void openTrack(Track track, int position) {
        playTrack(track, position);
    }

    void handleTrack(Track track) {
        editTrack(track);
    }

    void processTrack(Track track) {
        deleteTrack(track);
    }

    void performAction(Track track) {
        playTrack(track, 0);
    }

    void playItem(ItemKey key) {
        ItemKey source = playlists.fetchSource(key);
        if (source == null || source.tracks.isEmpty()) {
            UiHelper.showToast(AppPrefs.toastPlaylistEmpty);
            return;
        }
        applyKey(source, false, false);
        playTrack(source.tracks.get(0), 0);
    }

    void enqueue(ItemKey key, List<Track> tracks) {
        ItemKey source = musicService.getCurrentKey();
        if (source == null) {
            playTrack(tracks.get(0), 0);
            return;
        }
        ItemKey queue = source.copy();
        queue.tracks = new ArrayList<>(source.tracks);
        queue.tracks.addAll(tracks);
        musicService.setCurrentKey(queue, true);
    }

    void updateNowPlaying() {
        Track track = musicService != null ? ServiceMusic.getCurrentTrack() : null;
        if (track != null) {
            currentTrack = track;
            tracksAdapter.setCurrentId(track.id);
            titleView.setText(track.album);
            artistView.setText(track.artist);
            collapsedTitle.setText(track.album + " \u2013 " + track.artist);
            if (track != lyricsTrack) {
                lyricsTrack = track;
                lyrics.loadAsync(track, this::showLyrics);
                App.getCoverCache().setTrackFor(1, track);
                progressView.setWaveform(WaveformGenerator.getWaveform(this, track));
            }
        }
        updateControls();
    }

    /** The lyrics were read: the panel shows them while it is open. */
    private void showLyrics() {
        lyricsTrack.lyrics = lyrics.hasLyrics() ? lyrics.getText() : "";
        lyricsText.setText(lyricsTrack.lyrics, TextView.BufferType.SPANNABLE);
        lyrics.release();
        findViewById(R.id.sv_lyrics).setVisibility(detailsVisible && lyricsEnabled && hasLyrics() ? View.VISIBLE : View.GONE);
    }

    boolean isClosing() {
        return closing || isFinishing();
    }

    void showSleepTimer() {
        ServiceMusic service = musicService;
        new SleepTimerDialog().show(this, service != null ? service.sleepSongs : -1,
                service != null ? service.sleepEnd : -1, new SleepTimerCallback(this));
    }

    void exit() {
        ServiceMusic.sendCommand(ServiceMusic.ACTION_QUIT);
        finish();
    }

    // ---- The now-playing panel and its controls ----

    private void setupPanel() {
        controlsPanel = findViewById(R.id.sliding_layout);
        collapsedView = findViewById(R.id.collapsed);
        popInView = findViewById(R.id.iv_cover);
        // The cover as ArtworkCache sizes it for the style: 0 fills the panel, 1 is a square of the
        // shorter screen side less 32 dp.
        android.widget.LinearLayout.LayoutParams coverParams = (android.widget.LinearLayout.LayoutParams) popInView.getLayoutParams();
        if (AppPrefs.getNowPlayingStyle() == 0) {
            coverParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            coverParams.height = 0;
            coverParams.weight = 1;
            ((ImageView) popInView).setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
            coverParams.width = coverParams.height = Math.min(metrics.widthPixels, metrics.heightPixels) - (int) (32 * metrics.density);
        }
        slidingView = popInView;
        fadeInView = findViewById(R.id.np_artist);
        secondFadeInView = findViewById(R.id.controls);
        titleView = findViewById(R.id.np_title);
        artistView = (TextView) fadeInView;
        timeView = findViewById(R.id.np_time);
        seekOverlay = findViewById(R.id.seek_overlay);
        collapsedTitle = findViewById(R.id.collapsed_title);
        lyricsText = findViewById(R.id.tv_lyrics);
        lyricsText.setTextSize(AppPrefs.getLrcTextSize());
        lyrics.bind(findViewById(R.id.sv_lyrics), lyricsText).setScrollFraction(0.3f);
        // A finger on the lyrics holds their follow of playback; letting go resumes it.
        findViewById(R.id.sv_lyrics).setOnTouchListener((v, e) -> {
            int action = e.getActionMasked();
            if (action == android.view.MotionEvent.ACTION_DOWN) lyrics.setPaused(true);
            else if (action == android.view.MotionEvent.ACTION_UP || action == android.view.MotionEvent.ACTION_CANCEL) lyrics.setPaused(false);
            return false;
        });
        focusView = findViewById(R.id.rv_tracks);
        playButton = findViewById(R.id.b_play);
        collapsedPlayButton = findViewById(R.id.b_play_collapsed);
        playButton.setOnClickListener(new PlayButtonClickListener(this));
        collapsedPlayButton.setOnClickListener(new PlayButtonClickListener(this));
        findViewById(R.id.b_collapse).setOnClickListener(v -> controlsPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));
        View prev = findViewById(R.id.b_prev), next = findViewById(R.id.b_next);
        prev.setOnClickListener(v -> { if (musicService != null) musicService.previous(); });
        next.setOnClickListener(v -> { if (musicService != null) musicService.next(); });
        prev.setOnTouchListener(new SkipButtonTouchListener(this));
        next.setOnTouchListener(new SkipButtonTouchListener(this));
        // Shuffle on or off, repeat 0 off, 1 the list, 2 the track; each icon shows its state by level.
        ImageButton shuffle = findViewById(R.id.b_shuffle), repeat = findViewById(R.id.b_repeat);
        shuffle.setImageLevel(AppPrefs.isShuffleMode() ? 1 : 0);
        repeat.setImageLevel(AppPrefs.getRepeatMode());
        shuffle.setOnClickListener(v -> {
            AppPrefs.setShuffleMode(!AppPrefs.isShuffleMode());
            shuffle.setImageLevel(AppPrefs.isShuffleMode() ? 1 : 0);
        });
        repeat.setOnClickListener(v -> {
            AppPrefs.setRepeatMode((AppPrefs.getRepeatMode() + 1) % 3);
            repeat.setImageLevel(AppPrefs.getRepeatMode());
        });
        seekRunnable = this::startSeekRepeat;
        progressView = findViewById(R.id.seekbar);
        progressView.setListener(new SeekBarListener(this));
        progressUpdater = new ProgressUpdateRunnable(this);
        hideControlsRunnable = new ControlsHideRunnable(this);
        ((DTextView) titleView).setListener(new TextViewTouchListener(this));
        titleView.setOnLongClickListener(v -> showNowPlayingMenu());
        popInView.setOnLongClickListener(v -> showNowPlayingMenu());
        // The cover takes its touches now; a touch there shows the controls as elsewhere on the panel.
        popInView.setOnTouchListener(new TouchTimeoutListener(this));
        secondFadeInView.setOnTouchListener(new ControlsTouchListener(this));
        findViewById(R.id.panel).setOnTouchListener(new TouchTimeoutListener(this));
        new VolumeOverlay(findViewById(R.id.b_volume), findViewById(R.id.tv_volume), null);
        PanelSlideHandler slideHandler = new PanelSlideHandler(this, false, false);
        controlsPanel.addPanelSlideListener(slideHandler);
        slideHandler.onPanelSlide(controlsPanel, -3);
        setupEqualizer();
    }

    void onControlButtonClick() {
        if (musicService != null) {
            musicService.togglePlayback();
        } else if (currentTrack != null) {
            playTrack(currentTrack, 0);
        }
    }

    /** The play buttons show pause while playing. */
    void setPlaying(boolean playing) {
        int icon = playing ? R.drawable.g_pause_42 : R.drawable.g_play_42;
        playButton.setImageResource(icon);
        collapsedPlayButton.setImageResource(icon);
    }

    void updateControls() {
        setPlaying(ServiceMusic.isPlaying());
        refreshProgress();
    }

    void updateViews() {
        updateNowPlaying();
    }

    /** True while the slider has to follow playback; progressTarget is then the position. */
    boolean isProgressRunning() {
        if (musicService == null || !ServiceMusic.isPlaying() || !detailsVisible) return false;
        progressTarget = musicService.getPosition();
        return true;
    }

    void setPlaybackProgress(int position) {
        int duration = musicService != null ? musicService.getDuration() : 0;
        progressView.setProgress(duration > 0 ? (float) position / duration : 0);
        showTime(this, position, duration, false);
        lyrics.highlightAt(position);
        lyrics.scrollToTime(position);
    }

    void refreshProgress() {
        if (musicService != null) setPlaybackProgress(musicService.getPosition());
        progressHandler.removeCallbacks(progressUpdater);
        if (ServiceMusic.isPlaying() && detailsVisible) progressHandler.postDelayed(progressUpdater, 16);
    }

    /** The time label: position and duration. */
    static void showTime(ActivityMain activity, int position, int duration, boolean animate) {
        activity.timeView.setText(TimeFormat.formatMillis(position) + " / " + TimeFormat.formatMillis(duration));
    }

    /** While the slider is dragged, the overlay shows the time it points at. */
    static void showSeekTime(ActivityMain activity, float progress) {
        int duration = activity.musicService != null ? activity.musicService.getDuration() : 0;
        ((TextView) activity.seekOverlay).setText(TimeFormat.formatMillis((long) (duration * progress)));
        activity.seekOverlay.setVisibility(View.VISIBLE);
        activity.rescheduleOverlayHide();
    }

    /** After a drag, the controls catch up only when the track changed meanwhile. */
    boolean needsUpdate() {
        return currentTrack != ServiceMusic.getCurrentTrack();
    }

    /** Holding prev or next: repeated seek steps, faster and faster. */
    private void startSeekRepeat() {
        seekStarted = true;
        seekRepeatStopped = false;
        seekRepeated = false;
        seekDirection = seekStep;
        seekRepeatDelay = (int) seekDelay;
        seekAnimator.stopped = false;
        seekAnimator.setPosition(musicService != null ? musicService.getPosition() : 0);
        seekTicker.run();
        scheduleSeekStep();
    }

    void onSeekReleased() {
        seekRepeatStopped = true;
        seekAnimator.stopped = true;
        handler.removeCallbacks(seekTicker);
        seekHandled = seekRepeated;
        refreshProgress();
    }

    /** The slider and the overlay at the animator's position. */
    void applySeekPosition() {
        if (musicService == null) return;
        seekTarget = musicService.getPosition();
        int duration = musicService.getDuration();
        long position = seekAnimator.getPosition();
        progressView.setProgress(duration > 0 ? (float) position / duration : 0);
        ((TextView) seekOverlay).setText(TimeFormat.formatMillis(position));
        seekOverlay.setVisibility(View.VISIBLE);
        rescheduleOverlayHide();
    }

    void scheduleSeekStep() {
        handler.postDelayed(seekSmoother, 16);
    }

    void rescheduleOverlayHide() {
        handler.removeCallbacks(overlayHider);
        handler.postDelayed(overlayHider, 1000);
    }

    void setOverlayAlpha(int alpha) {
        seekOverlay.setAlpha(alpha / 255f);
    }

    /** Moves the shown seek position towards the target a step a frame. */
    static final class SeekAnimator {
        private long position, target;
        boolean stopped = true;

        boolean isRunning() {
            return !stopped && position != target;
        }

        boolean isStopped() {
            return stopped;
        }

        long getPosition() {
            return position;
        }

        void setPosition(long position) {
            this.position = position;
        }

        void setTarget(long target) {
            this.target = target;
        }
    }

    /** The player's controls show or hide (they hide a while after the last touch). */
    void setControlsVisible(boolean visible) {
        secondFadeInView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** A press on the title shows the controls. */
    static void showControls(ActivityMain activity, boolean visible) {
        activity.setControlsVisible(visible);
    }

    void setPanelExpanded(boolean expanded) {
        if (expanded != detailsVisible) {
            detailsVisible = expanded;
            refreshProgress();
        }
    }

    boolean hasLyrics() {
        return currentTrack != null && currentTrack.lyrics != null && !currentTrack.lyrics.isEmpty();
    }

    /** A one-time hint: shown until its "got it" sets the flag. */
    void showHint(int flag, int textRes, boolean always) {
        if (!always && (onceFlags & flag) != 0) return;
        Dialogs.create(this).setMessage(textRes)
                .setPositiveButton(R.string.dlg_ok, new FlagOrClickListener(this, flag)).showSized();
    }

    void onLayoutHeightChanged(int height) {
        screens.updatePadding(root.getInsetTop(), root.getInsetBottom());
    }

    void onDialogDismissed() {
        activeDialog = null;
        handler.post(new FocusRunnable(this));
    }

    void runPendingUpdate() {
        if (pendingChanges != 0) {
            pendingChanges = 0;
            reloadLibrary();
        }
    }

    void restart(Intent intent) {
        if (intent != null) setIntent(intent);
        recreate();
    }

    /** Plays the given tracks as a list. */
    static void playTracks(ActivityMain activity, List items) {
        if (items.isEmpty()) return;
        activity.openTracks((List<Track>) items, -1);
        activity.playTrack((Track) items.get(0), 0);
    }

    // ---- Equalizer ----

    /** One bar per band of the service's equalizer; a bar's middle is level 0. */
    DEqSeekBar[] eqBandBars;
    /** A band's level (millibels) is its bar's progress minus this. */
    short eqBandOffset;
    /** Set when the levels change here; they are saved when the equalizer closes. */
    boolean eqModified;
    /** The levels before a reset (bands, bass, virtualizer, reverb), kept while undo is offered. */
    short[] savedEqLevels;
    DSeekBar bassBoostBar, virtualizerBar;
    private View eqPanel;
    private CompoundButton eqSwitch;
    private EqualizerBandListener eqBandListener;

    private void setupEqualizer() {
        eqPanel = findViewById(R.id.eq_panel);
        eqSwitch = findViewById(R.id.sw_eq);
        bassBoostBar = findViewById(R.id.seekbar_bass_boost);
        virtualizerBar = findViewById(R.id.seekbar_virtualizer);
        eqBandListener = new EqualizerBandListener(this);
        bassBoostBar.setOnSeekBarChangeListener(eqBandListener);
        virtualizerBar.setOnSeekBarChangeListener(eqBandListener);
        EqButtonClickListener buttons = new EqButtonClickListener(this);
        for (int id : new int[]{R.id.btn_eq_presets, R.id.btn_eq_presets_user, R.id.btn_eq_reset, R.id.btn_eq_save_preset}) {
            findViewById(id).setOnClickListener(buttons);
        }
        eqSwitch.setOnClickListener(v -> setEqEnabled());
        findViewById(R.id.b_eq).setOnClickListener(v -> toggleEqualizer());
    }

    /** Opens the equalizer with the service's levels, or closes it, saving the changes made. */
    private void toggleEqualizer() {
        EqualizerController eq = musicService != null ? musicService.getEqualizer() : null;
        if (eqPanel.getVisibility() == View.VISIBLE) {
            eqPanel.setVisibility(View.GONE);
            if (eqModified && eq != null) {
                eq.saveState(HeadsetUtils.getHeadsetType((AudioManager) getSystemService(AUDIO_SERVICE)));
            }
            eqModified = false;
        } else if (eq != null) {
            fillEqualizer(eq);
            eqPanel.setVisibility(View.VISIBLE);
        }
    }

    private void fillEqualizer(EqualizerController eq) {
        short[] levels = eq.getBandLevels();
        eqBandOffset = (short) -EqualizerController.getBandLevelRange()[0];
        ViewGroup bands = findViewById(R.id.eq_bands);
        bands.removeAllViews();
        eqBandBars = new DEqSeekBar[levels.length];
        for (short i = 0; i < levels.length; i++) {
            TextView label = new TextView(this);
            label.setText(EqualizerController.getBandFrequencyLabel(i));
            bands.addView(label);
            eqBandBars[i] = new DEqSeekBar(this);
            eqBandBars[i].setMax(eqBandOffset * 2);
            eqBandBars[i].setProgress(eqBandOffset + levels[i]);
            eqBandBars[i].setOnSeekBarChangeListener(eqBandListener);
            bands.addView(eqBandBars[i]);
        }
        bassBoostBar.setProgress(EqualizerController.getBassStrength());
        virtualizerBar.setProgress(EqualizerController.getVirtualizerStrength());
        eqSwitch.setChecked(EqualizerController.isEnabled());
        updateEqPresetViews(eq);
    }

    /** Whether the bars stand at these band levels; a new output's levels rebuild them. */
    private boolean eqBarsShow(short[] levels) {
        if (levels.length != eqBandBars.length) return false;
        for (int i = 0; i < levels.length; i++) {
            if (eqBandBars[i].getProgress() != eqBandOffset + levels[i]) return false;
        }
        return true;
    }

    /** The switch turns the effects on or off; it shows off when the device refuses. */
    private void setEqEnabled() {
        if (musicService == null) return;
        boolean enabled = musicService.getEqualizer().setEnabled(eqSwitch.isChecked());
        AppPrefs.setEqEnabled(enabled);
        eqSwitch.setChecked(enabled);
        eqModified = true;
    }

    /** The bars move to levels the equalizer already has (a preset was picked). */
    void applyBandLevels(short[] levels) {
        for (int i = 0; i < eqBandBars.length; i++) {
            eqBandBars[i].setProgressAnimated(eqBandOffset + levels[i]);
        }
        eqModified = true;
    }

    /** A user preset's levels: they hold the bands only. */
    void applyEqualizerLevels(short[] levels) {
        applyBandLevels(levels);
    }

    /** Sets every level to zero; the snackbar's undo puts the saved ones back. */
    void resetEqualizer() {
        EqualizerController eq = musicService.getEqualizer();
        short[] bands = eq.getBandLevels();
        savedEqLevels = Arrays.copyOf(bands, bands.length + 3);
        savedEqLevels[bands.length] = EqualizerController.getBassStrength();
        savedEqLevels[bands.length + 1] = EqualizerController.getVirtualizerStrength();
        eq.resetBands();
        applyBandLevels(new short[bands.length]);
        bassBoostBar.setProgressAnimated(0);
        virtualizerBar.setProgressAnimated(0);
        Snackbar snackbar = SnackbarFactory.makeSnackbar(root, R.string.eq_reset_done, Snackbar.LENGTH_LONG);
        if (snackbar != null) {
            snackbar.setAction(R.string.eq_undo, new EqualizerRestoreListener(this, eqBandBars))
                    .addCallback(new SnackbarDismissCallback(this)).show();
        }
    }

    /** The built-in presets; picking one applies it. */
    void showEqPresets(EqualizerController eq) {
        String[] names = eq.getPresetNames();
        if (names == null) return;
        Dialogs.create(this).setTitle(R.string.eq_presets)
                .setItemsWithListener(names, new EqItemClickListener(this, eq), -1).show();
    }

    /** The user presets: a click applies one, a long press offers to delete it. */
    void showUserEqPresets(EqualizerController eq) {
        DialogBuilder dialog = Dialogs.create(this);
        dialog.setTitle(R.string.eq_user_presets)
                .setItemsWithListener(eq.getCustomPresetNames(), new UserPresetClickListener(this, eq), -1)
                .setOnItemLongClickListener(new PresetLongClickListener(this, eq, dialog)).show();
    }

    /** Saves the levels over a user preset picked from the list, or as a new one. */
    void showSavePresetDialog(EqualizerController eq) {
        if (eq.getCustomPresetCount() == 0) {
            askPresetName(this, eq);
            return;
        }
        Dialogs.create(this).setTitle(R.string.eq_save_preset)
                .setItemsWithListener(eq.getCustomPresetNames(), new PresetItemClickListener(this, eq), -1)
                .setPositiveButton(R.string.eq_new_preset, new NewPresetClickListener(this, eq))
                .setNegativeButton(R.string.dlg_cancel).show();
    }

    /** Asks for a name and saves the levels as a new user preset. */
    static void askPresetName(ActivityMain activity, EqualizerController eq) {
        TextEditDialogs.showTextEditDialog(activity, R.string.eq_new_preset, R.string.eq_hint_preset_name, "",
                new PresetNameCallback(activity, eq));
    }

    /** The user presets button works only while there are user presets. */
    void updateEqPresetViews(EqualizerController eq) {
        findViewById(R.id.btn_eq_presets_user).setEnabled(eq.getCustomPresetCount() > 0);
    }

    /** A user preset was deleted. */
    void onEqPresetsChanged() {
        UiHelper.showToast(R.string.eq_preset_deleted);
    }

    // ---- Pages and lists ----

    /** Shows one page: the library (its last tab), the tracks or the playlists. */
    final class PageSwitcher {
        int page = -1;

        void switchTo(int page, Object arg) {
            this.page = page;
            int tab = page == PAGE_PLAYLISTS ? 0 : page == PAGE_TRACKS ? -1 : libraryTab;
            findViewById(R.id.page_tracks).setVisibility(tab < 0 ? View.VISIBLE : View.GONE);
            showTab(tab);
            RadioGroup tabs = findViewById(R.id.tabs);
            tabs.setOnCheckedChangeListener(null);
            tabs.check(tab < 0 ? R.id.tab_tracks : TAB_IDS[tab]);
            tabs.setOnCheckedChangeListener(new TabListener());
            headerTitle.setText(tab < 0 ? currentKey.getDisplayName() : getString(R.string.app_name));
            updateToolbar();
        }
    }

    private static final int[] TAB_IDS = {R.id.tab_playlists, R.id.tab_folders, R.id.tab_albums,
            R.id.tab_artists, R.id.tab_genres};
    private static final Class[] TAB_CLASSES = {FolderFragment.class, FolderBrowserFragment.class,
            AlbumsFragment.class, ArtistsFragment.class, LibraryFragment.class};

    final class TabListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            for (int tab = 0; tab < TAB_IDS.length; tab++) {
                if (TAB_IDS[tab] == checkedId) {
                    if (tab > 0) libraryTab = tab;
                    pageSwitcher.switchTo(tab == 0 ? PAGE_PLAYLISTS : PAGE_LIBRARY, null);
                    return;
                }
            }
            pageSwitcher.switchTo(PAGE_TRACKS, null);
        }
    }

    /** Shows the fragment of a tab (0 to 4, the key types) and hides the others; -1 hides all. */
    private void showTab(int tab) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_CLASSES.length; i++) {
            Fragment f = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (i == tab) {
                if (f == null) {
                    try {
                        f = (Fragment) TAB_CLASSES[i].newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                    ft.add(R.id.pages, f, "tab" + i);
                }
                ft.show(f);
                f.setUserVisibleHint(true);
            } else if (f != null) {
                ft.hide(f);
                f.setUserVisibleHint(false);
            }
        }
        ft.commitNowAllowingStateLoss();
    }

    /** The shown fragment of that class, or null. */
    static Fragment findFragment(ActivityMain activity, Class<?> c) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) return f;
        }
        return null;
    }

    /** Opens the item's tracks on the track page. */
    void openItem(ItemKey key) {
        ItemKey source = playlists.fetchSource(key);
        if (source != null) {
            applyKey(source, false, false);
            pageSwitcher.switchTo(PAGE_TRACKS, null);
            // The service starts from it when the list last played is gone.
            AppPrefs.setVisiblePlaylist(source);
        }
    }

    void openGroup(GroupKey key) {
        openItem(key);
    }

    void openPlaylist(long id) {
        openItem(new GroupKey(id));
    }

    void openTracks(ItemKey key) {
        openItem(key);
    }

    void openTracks(List<Track> tracks, long groupId) {
        applyKey(new GroupKey(groupId, getString(R.string.tab_tracks), tracks), false, false);
        pageSwitcher.switchTo(PAGE_TRACKS, null);
    }

    void openFolder(String path) {
        // Folder keys hold the path with its trailing slash, as the folder list gives it.
        openItem(new PathKey(new File(path).getParent() + "/", false));
    }

    void openPath(String path) {
        openFolder(path);
    }

    void onFolderChanged(ItemKey key, boolean single) {
        if (single) openItem(key);
    }

    /** Makes the key the current one and shows its tracks. */
    void applyKey(ItemKey key, boolean keepPosition, boolean animate) {
        if (!key.sameAs(currentKey) || !keepPosition) tracksAdapter.removeSelectionRange();
        currentKey = key;
        // The list shows in the sort mode stored for it.
        sortSettings.resetPosition(key);
        tracksAdapter.setSongs(key.tracks, key);
        tracksAdapter.setDragMode(key.isType(0) && MusicDatabase.isUserPlaylistId(((GroupKey) key).groupId), true);
        if (pageSwitcher.page == PAGE_TRACKS) headerTitle.setText(key.getDisplayName());
    }

    /** For a tab of that key type (0 to 4): the ids of the open item and of the playing one. */
    long[] getSelectedIds(int type) {
        return new long[]{keyId(currentKey, type), keyId(musicService != null ? musicService.getCurrentKey() : null, type)};
    }

    /** The id a tab's adapter gives the key's row, or -1 when the key is of another type. */
    private static long keyId(ItemKey key, int type) {
        if (key == null || !key.isType(type)) return -1;
        switch (type) {
            case 0:
                return ((GroupKey) key).groupId;
            case 1:
                return ((FolderKey) key).path.hashCode();
            case 2:
                return ((AlbumKey) key).key;
            case 3:
                return ((ArtistKey) key).artistId;
            default:
                return ((GenreKey) key).genreId;
        }
    }

    void refresh() {
        applyKey(playlists.fetchSource(currentKey), true, false);
    }

    void reloadLibrary() {
        refreshTabs(-1);
        refresh();
    }

    public void updateLists() {
        refreshTabs(-1);
        refresh();
    }

    void updateTabs() {
        refreshTabs(-1);
    }

    /** Reloads the tab fragments; after a change to one tab's data only that one is reset. */
    void refreshTabs(int type) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < TAB_CLASSES.length; i++) {
            Fragment f = getSupportFragmentManager().findFragmentByTag("tab" + i);
            if (f != null && (type < 0 || type == i)) ft.remove(f);
        }
        // The tabs keep their lists in static caches; the new fragments load again.
        if (type < 0 || type == 0) FolderFragment.requestReload(null);
        if (type < 0 || type == 1) FolderBrowserFragment.requestReload(null);
        if (type < 0 || type == 2) AlbumsFragment.triggerReload(null);
        if (type < 0 || type == 3) ArtistsFragment.triggerReload(null);
        if (type < 0 || type == 4) LibraryFragment.requestReload(null);
        ft.commitNowAllowingStateLoss();
        pageSwitcher.switchTo(pageSwitcher.page, null);
    }

    void refreshSection(int type) {
        refreshTabs(type);
    }

    void refreshPlaylists() {
        refreshTabs(0);
    }

    void resetLibraryView() {
        refreshTabs(libraryTab);
    }

    void resetPlaylistsView() {
        refreshTabs(0);
    }

    void resetFolderView() {
        refreshTabs(1);
    }

    public void refreshSorting() {
        sortSettings.resetPosition(currentKey);
        tracksAdapter.setSongs(currentKey.tracks, currentKey);
    }

    void refreshHeader() {
        headerTitle.setText(currentKey.getDisplayName());
    }

    void updateToolbar() {
        findViewById(R.id.b_action).setVisibility(tracksAdapter.getSelectedCount() > 0 || pageSwitcher.page == PAGE_TRACKS
                ? View.VISIBLE : View.INVISIBLE);
    }

    /** Applies the changes a dialog made: 2 playlists, 4 albums, 8 covers, 16 details. */
    static void applyChanges(ActivityMain activity, int changes) {
        if ((changes & 2) != 0) activity.refreshTabs(0);
        if ((changes & 4) != 0) activity.refreshTabs(2);
        if ((changes & 8) != 0) activity.tracksAdapter.notifyAllChanged(null);
    }

    boolean isBusy() {
        return isClosing() || editingTags || App.getInstance().mediaBusy;
    }

    // ---- SongAdapter.Listener ----

    @Override
    public void onItemClick(int sourcePosition, int visibleIndex) {
        playTrack(currentKey.tracks.get(sourcePosition), visibleIndex);
    }

    @Override
    public boolean onItemLongClick(int sourcePosition) {
        showTrackMenu(currentKey.tracks.get(sourcePosition));
        return true;
    }

    @Override
    public void onSelectionCountChanged(boolean selectionFirst, int visibleCount) {
        updateToolbar();
    }

    @Override
    public void onEmptyStateChanged(boolean isEmpty) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemsMoved(List<Track> songs, int fromPosition, int toPosition) {
        if (currentKey.isType(0)) {
            GroupKey key = (GroupKey) currentKey;
            // songs is null unless the drop removed headers: the list then moves the same way.
            if (songs != null) key.tracks = songs;
            else TrackSorter.moveItem(key.tracks, fromPosition, toPosition);
            playlists.replacePlaylistWithStatus(key.groupId, key.tracks, key.status, 0, 0);
        }
    }

    @Override
    public void onDragStart(RecyclerView.ViewHolder holder) {
        dragHelper.startDrag(holder);
    }

    /** The list position at that fraction of the list's height (fast-scroll label). */
    static int positionAt(ActivityMain activity, float fraction) {
        int count = activity.tracksAdapter.getItemCount();
        return Math.max(0, Math.min(count - 1, (int) (fraction * count)));
    }

    // ---- Menus ----

    void onMenuButtonClick() {
        DialogItems items = new DialogItems();
        if (currentKey.isIdType()) items.add(0, getString(R.string.m_open_current));
        items.add(1, getString(R.string.m_search))
                .add(2, getString(R.string.prfs_cat_library))
                .add(9, getString(R.string.tab_playlists))
                .add(3, getString(R.string.m_sort))
                .add(4, getString(R.string.m_view))
                .add(5, getString(R.string._sleep_timer))
                .add(6, getString(R.string._settings))
                .add(7, getString(R.string._quit));
        Dialogs.create(this).setListItems(items, new MainMenuClickListener(this, items), -1).showSized();
    }

    /** Select all on the track page, else the selection's action menu. */
    void onActionButtonClick() {
        if (tracksAdapter.getSelectedCount() > 0) {
            List<Track> selected = tracksAdapter.getSelectedSongs();
            DialogBuilder dialog = Dialogs.create(this).setTitle(getString(R.string.x_add_songs_selected, selected.size(), currentKey.tracks.size()))
                    .setPositiveButton(R.string._play, new PlayTracksClick(this, selected))
                    .setNegativeButton(R.string.m_add_to_playlist, new AddToPlaylistClick(this, selected));
            if (currentKey.isType(0) && MusicDatabase.isBuiltinId(((GroupKey) currentKey).groupId)) {
                dialog.setNeutralButton(R.string.m_remove, new RemoveFromPlaylistClick(this, (GroupKey) currentKey, selected));
            }
            dialog.show();
        } else {
            startSelection();
        }
    }

    void startSelection() {
        pageSwitcher.switchTo(PAGE_TRACKS, null);
        tracksAdapter.selectAllSongs();
    }

    void showSearch() {
        pageSwitcher.switchTo(PAGE_LIBRARY, null);
        libraryTab = 1;
        pageSwitcher.switchTo(PAGE_LIBRARY, null);
        FolderBrowserFragment folders = (FolderBrowserFragment) findFragment(this, FolderBrowserFragment.class);
        if (folders != null) folders.toggleSearch();
    }

    void showItemMenu(ItemKey key) {
        DialogItems items = new DialogItems().add(0, getString(R.string._play));
        if (key.isType(1)) {
            items.add(1, getString(R.string.m_search)).add(2, getString(R.string.label_list_music_from))
                    .add(6, getString(R.string.m_item_folder_structure)).add(4, getString(R.string.prfs_title_dirs));
            items.add(5, getString(R.string.m_open_with_subfolders));
        }
        if (key.isType(2)) items.add(3, getString(R.string.m_sort));
        Dialogs.create(this).setTitle(key.getDisplayName())
                .setListItems(items, new MenuItemClickListener(this, items, key), -1).show();
    }

    void showTracksMenu(ItemKey key) {
        showItemMenu(key);
    }

    void showGroupMenu(GroupKey key) {
        DialogItems items = new DialogItems().add(0, getString(R.string._play));
        if (MusicDatabase.isEditableId(key.groupId)) items.add(1, getString(R.string.m_add_tracks));
        if (MusicDatabase.isUserPlaylistId(key.groupId)) items.add(2, getString(R.string.m_rename));
        if (MusicDatabase.isBuiltinId(key.groupId)) items.add(3, getString(R.string.m_clear));
        if (MusicDatabase.isUserPlaylistId(key.groupId)) items.add(4, getString(R.string.m_delete));
        Dialogs.create(this).setTitle(key.getDisplayName())
                .setListItems(items, new ItemMenuListener(this, items, key, key.groupId, key.getDisplayName()), -1).show();
    }

    void showTrackMenu(Track track) {
        DialogItems items = new DialogItems().add(0, getString(R.string.m_select))
                .add(1, getString(R.string.m_add_to_playlist))
                .add(2, getString(R.string._play))
                .add(3, getString(R.string.m_go_to_folder))
                .add(4, getString(R.string.te_title))
                .add(5, getString(R.string.m_enqueue))
                .add(6, getString(R.string.m_delete))
                .add(7, getString(playlists.isFavorite(track) ? R.string.m_unfavorite : R.string.m_favorite));
        boolean inPlaylist = currentKey.isType(0);
        Dialogs.create(this).setTitle(track.album)
                .setPositiveButton(R.string.m_ringtone, new RingtoneClickListener(this, track))
                .setNeutralButton(R.string._song_more_share, v -> {
                    tracksAdapter.removeSelectionRange();
                    UiHelper.shareFile(this, track.getPath());
                })
                .setListItems(items, new TrackMenuClickListener(this, items, currentKey, inPlaylist, track), -1).show();
    }

    /** The playing track's menu, from a long-press on the now-playing title or cover. */
    boolean showNowPlayingMenu() {
        Track track = currentTrack;
        if (track == null) return false;
        DialogItems items = new DialogItems().add(1, getString(R.string.m_open_current))
                .add(2, getString(R.string._play))
                .add(3, getString(R.string.m_go_to_folder))
                .add(4, getString(R.string.te_title))
                .add(5, getString(R.string.m_add_to_playlist))
                .add(6, getString(R.string.m_delete));
        Dialogs.create(this).setTitle(track.album)
                .setListItems(items, new PopupMenuItemClickListener(this, items, track), -1).show();
        return true;
    }

    /** The selection's actions: add to a playlist, play, enqueue; with null, the current list's. */
    static void addSelectionToPlaylist(ActivityMain activity, Object selection) {
        List<Track> tracks = selection instanceof List ? (List<Track>) selection : activity.currentKey.tracks;
        activity.addToPlaylist(tracks, -1);
    }

    /** Rename playlist. */
    static void renamePlaylist(ActivityMain activity, long id, String name) {
        TextEditDialogs.showTextEditDialog(activity, R.string.m_rename, R.string.hint_playlist_name, name,
                new PlaylistRenameListener(activity, name, id));
    }

    /** Clear playlist. */
    static void confirmClearPlaylist(ActivityMain activity, long id, String name) {
        Dialogs.create(activity).setTitle(name).setMessage(R.string.dlg_question_clear_playlist)
                .setPositiveButton(R.string.m_clear, new ClearPlaylistClickListener(activity, id))
                .setNegativeButton(R.string.dlg_cancel).show();
    }

    /** Delete playlist. */
    static void deletePlaylist(ActivityMain activity, long id, String name) {
        if (activity.playlists.deletePlaylist(id)) {
            if (activity.currentKey.matchesId(id)) activity.currentKey = ItemKey.createDefault();
            activity.refreshPlaylists();
        }
    }

    /** Adds the tracks to that playlist; with -1, asks which one (or a new one). */
    void addToPlaylist(List<Track> tracks, long playlistId) {
        if (playlistId > -1) {
            addToPlaylist(playlistId, tracks);
            return;
        }
        List<PlaylistItem> items = playlists.getPlaylistsExcept(-1);
        CharSequence[] names = new CharSequence[items.size()];
        for (int i = 0; i < names.length; i++) names[i] = items.get(i).name;
        DialogBuilder dialog = Dialogs.create(this).setTitle(R.string.m_add_to_playlist)
                .setItemsWithListener(names, new PlaylistItemClick(this, items, tracks), -1)
                .setPositiveButton(R.string.m_new_playlist, v -> TextEditDialogs.showTextEditDialog(this,
                        R.string.m_new_playlist, R.string.hint_playlist_name, "", new NewPlaylistCallback(this, tracks)));
        activeDialog = dialog.setOnDismissListener(new RefocusDismissListener(this)).show();
    }

    void addToPlaylist(long playlistId, List tracks) {
        if (playlists.addToPlaylist(playlistId, tracks) > 0) {
            applyChanges(this, 2);
            if (currentKey.matchesId(playlistId)) refresh();
        }
    }

    /** Opens the new playlist (mode 3: on the playlists page). */
    static void openNewPlaylist(ActivityMain activity, long playlistId, int mode) {
        activity.openPlaylist(playlistId);
    }

    // ---- Nested types ----

    /** A track to play once the service is there, or to delete once an SD-card grant is there. */
    static final class TrackRequest {
        final Track track;
        final int position;
        final boolean fromPlaylist;

        TrackRequest(Track track, int position, boolean fromPlaylist) {
            this.track = track;
            this.position = position;
            this.fromPlaylist = fromPlaylist;
        }
    }

    // ---- AddTracksFragment.TracksListener ----

    @Override
    public void onTracksLoaded(long playlistId, List<Track> tracks) {
        addToPlaylist(playlistId, tracks);
    }

    @Override
    public void onTrackSelected(Track track) {
        playTrack(track, 0);
    }

    public void onScreenStackChanged() {
        updateToolbar();
    }

    /** A file opened from another app is in the library now: it shows there and plays. */
    void onFileScanned(String path) {
        App.post(() -> {
            reloadLibrary();
            playFile(path);
        });
    }

    // ---- Tracks: edit, delete, details ----

    boolean detailsVisible;
    private boolean editingTags;

    public void setEditingTags(boolean editing) {
        editingTags = editing;
    }

    /** The tag editor opened last; a picked cover image goes to it. */
    private TagEditor tagEditor;

    void editTrack(Track track) {
        tagEditor = new TagEditor(this, 0);
        tagEditor.setListener(new ItemActionListener(this, track)).showEditor(track, false);
    }

    /**
     * A picked cover image (TagEditor), or an SD-card grant: it is kept and the waiting delete goes
     * through. Any SD-card result (a Cancel on the instructions too) ends the waiting request.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TrackRequest request = pendingRequest;
        if (requestCode == REQUEST_SD_CARD) pendingRequest = null;
        if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
        if (requestCode == TagEditor.PICK_IMAGE && tagEditor != null) {
            tagEditor.setCoverUri(data.getData());
        } else if (requestCode == REQUEST_SD_CARD) {
            getContentResolver().takePersistableUriPermission(data.getData(),
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (request != null && playlists.deleteTrack(FileUtils.getDocumentFile(this, request.track.getPath()),
                    request.track).deleted) reloadLibrary();
        }
    }

    void deleteTrack(Track track) {
        Dialogs.create(this).setTitle(track.album).setMessage(R.string.dlg_question_delete_file)
                .setPositiveButton(R.string.m_delete, v -> {
                    // On storage it can't write (an SD card not granted yet), it asks for access first.
                    if (!FileUtils.hasWriteAccess(this, track.getPath())) {
                        new SdCardRequestClick(this, track, 0, track.getPath()).onClick(v);
                    } else if (playlists.deleteTrack(FileUtils.ensureWritable(track.getPath()) ? null
                            : FileUtils.getDocumentFile(this, track.getPath()), track).deleted) reloadLibrary();
                })
                .setNegativeButton(R.string.dlg_cancel).show();
    }

    /** Shows the track as the current one in the list. */
    void showTrack(Track track) {
        tracksAdapter.setCurrentId(track.id);
    }

    void updateDetails() {
        lyricsTrack = null;
        updateNowPlaying();
    }

    /** Plays a playlist's track from the snackbar or dialog that offered it. */
    static void playPlaylistTrack(ActivityMain activity, Track track, int position, boolean fromPlaylist) {
        activity.playTrack(track, position);
    }

    /** Removes the tracks from the playlist. */
    static void removeFromPlaylist(ActivityMain activity, GroupKey playlist, List tracks) {
        if (activity.playlists.removeFromPlaylist(playlist.groupId, tracks)) {
            if (activity.currentKey.matchesId(playlist.groupId)) activity.refresh();
            activity.refreshPlaylists();
        }
    }

    /** Saves the list's tracks into a playlist. */
    static void saveToPlaylist(ActivityMain activity, ItemKey key, List<Track> tracks) {
        activity.addToPlaylist(tracks, -1);
    }

    /** Opens the folder with its subfolders. */
    static void openWithSubfolders(ActivityMain activity, PathKey key) {
        activity.openItem(new PathKey(key.path, true));
    }

    void refreshServiceKey(ServiceMusic service) {
        service.setCurrentKey(service.getCurrentKey(), true);
    }

    // ---- Settings ----

    /** The music folders the library is read from. */
    void openLibrarySettings() {
        WhiteDirsDialog.show(this, playlists, this::reloadLibrary);
    }

    void openFolderSettings() {
        openLibrarySettings();
    }

    void openSettings() {
        findViewById(R.id.settings).setVisibility(View.VISIBLE);
        getFragmentManager().beginTransaction().replace(R.id.settings, new SettingsFragment(), "settings")
                .commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();
    }

    /** Closes the settings screen; false when it is not open. */
    private boolean closeSettings() {
        android.app.Fragment settings = getFragmentManager().findFragmentByTag("settings");
        if (settings == null) return false;
        getFragmentManager().beginTransaction().remove(settings).commitAllowingStateLoss();
        findViewById(R.id.settings).setVisibility(View.GONE);
        return true;
    }

    /** Ads show until the remove-ads purchase is made; the store's answer decides. */
    boolean hasAds() {
        return !billing.StoreBilling.isPurchased();
    }

    void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Shows this window over the lock screen while the lock-screen player setting is on. */
    void applyLockScreen(Window window) {
        Window w = window != null ? window : getWindow();
        if (AppPrefs.isLockScreenShow()) {
            w.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        } else {
            w.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    void importPlaylists() {
        playlists.importPlaylists(this, new ImportDoneTask(this));
    }

    void refreshLyrics() {
        lyricsText.setTextSize(AppPrefs.getLrcTextSize());
        updateNowPlaying();
    }

    /** The storage permission was answered (PermissionUtil's request 10): once granted, the library is read. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 10 && PermissionUtil.hasReadStoragePermission(this)) reloadLibrary();
    }

    /** True while the storage permission is being asked for; the caller goes on once granted. */
    public boolean requestPermissionIfNeeded() {
        return !PermissionUtil.requestStoragePermissions(this);
    }

    /** The copy made for the ringtone shows in the lists. */
    public void onRingtoneSet() {
        reloadLibrary();
    }

    /** Two values handed to handlePair by a click. */
    static final class Pair {
        final Object first;
        final Object second;

        Pair(Object first, Object second) {
            this.first = first;
            this.second = second;
        }
    }

    /** A track and its list: play the track from that list. */
    void handlePair(Object first, Object second) {
        if (second instanceof ItemKey) applyKey((ItemKey) second, false, false);
        if (first instanceof Track) playTrack((Track) first, 0);
    }

    static void markPendingChange(int change) {
        pendingChanges |= change;
    }
}
