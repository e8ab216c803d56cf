package mr.dzianis.music_player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.track.key.ItemKey;
import mr.dzianis.music_player.ui.playback.MediaPlayerPlayback;
import mr.dzianis.music_player.ui.playback.PlaybackController;
import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.ArtworkCache;
import mr.dzianis.music_player.util.HeadsetUtils;
import mr.dzianis.music_player.util.NotificationBuilder;
import mr.dzianis.music_player.util.PackageNames;

/**
 * The playback service. It plays the tracks of the current source (an ItemKey and its tracks)
 * through MediaPlayerPlayback, in list or shuffled order, with the repeat mode from AppPrefs: 0
 * stops at the end of the list, 1 repeats the list, 2 repeats the track. It keeps the
 * notification, the media session, the equalizer and the sleep timer, saves the source and
 * position for the next start, and stops itself when paused a while with no screen of the app
 * shown.
 */
public class ServiceMusic extends Service implements PlaybackController.OnPreparedListener,
        PlaybackController.OnCompletionListener, PlaybackController.OnErrorListener,
        AudioManager.OnAudioFocusChangeListener {

    public static final String ACTION_PLAY = PackageNames.withAppPackage(".s.play");
    public static final String ACTION_PLAY_PAUSE = PackageNames.withAppPackage(".s.play_pause");
    public static final String ACTION_NEXT = PackageNames.withAppPackage(".s.next");
    public static final String ACTION_PREV = PackageNames.withAppPackage(".s.prev");
    public static final String ACTION_PREVIOUS = ACTION_PREV;
    public static final String ACTION_QUIT = PackageNames.withAppPackage(".s.quit");
    /**
     * Broadcast to the app's screens whenever the track or the playing state changed.
     */
    public static final String ACTION_CHANGED = PackageNames.withAppPackage(".s.changed");

    private static final int NOTIFICATION_ID = 1;
    private static final long IDLE_STOP_DELAY = 10 * 60 * 1000L;
    private static final long SAVE_INTERVAL = 5000L;

    private static ServiceMusic instance;
    /**
     * Playback is wanted: set by play(), cleared by pause(). A track still preparing starts once
     * it is ready.
     */
    static boolean playing;

    PlaybackController player;
    boolean destroyed;
    boolean stopPending;
    long pollStartTime;
    final Handler handler = new Handler(new ServiceMessageCallback(this));
    final Handler progressHandler = new Handler();
    /**
     * Sleep timer: the time to pause at, and the tracks left to finish before pausing; -1 is off.
     */
    long sleepEnd = -1;
    int sleepSongs = -1;

    private ItemKey currentKey;
    /** The saved source has been read (restoreSource ran). */
    private boolean sourceRestored;
    private List<Track> tracks = Collections.emptyList();
    private Track track;
    /** The current track's index in tracks, -1 when the list lacks it. */
    private int index = -1;
    private List<Integer> order = new ArrayList<>();
    private boolean orderShuffled;
    private int pendingSeek;
    private boolean fadeNext;
    private boolean pausedByFocus;
    private int errorCount;

    private EqualizerController equalizer;
    /** Output the equalizer preset belongs to: 0 speaker, 1 wired, 2 Bluetooth. */
    private int eqType;
    private AudioManager audioManager;
    private NotificationManager notificationManager;
    private NotificationBuilder notificationBuilder;
    private MediaSessionCompat mediaSession;
    private final MusicServiceReceiver receiver = new MusicServiceReceiver(this);
    private ScreenStateReceiver screenReceiver;
    private final Runnable idleStopTask = new IdleStopTask(this);
    private final Runnable stopTask = new ServiceStopTask(this);
    private final Runnable pollTask = new PollRunnable(this);
    private final Runnable sleepTask = new ServiceRunnable(this);
    private final Runnable saveTask = new ServiceProgressRunnable(this);

    /**
     * Binder handed to MusicServiceConnection.
     */
    class ServiceBinder extends Binder {
        ServiceMusic getService() {
            return ServiceMusic.this;
        }
    }

    /**
     * Two values carried by one handler message.
     */
    static class MessagePayload {
        final Object first, second;

        MessagePayload(Object first, Object second) {
            this.first = first;
            this.second = second;
        }
    }

    public static ServiceMusic getInstance() {
        return instance;
    }

    static boolean isRunning() {
        return instance != null;
    }

    /**
     * The service is up and has its player.
     */
    static boolean isActive() {
        return instance != null && instance.player != null;
    }

    public static boolean isPlaying() {
        return playing;
    }

    public static Track getCurrentTrack() {
        return instance != null ? instance.track : null;
    }

    /**
     * Hands the command to the service, starting it if needed.
     */
    static void sendCommand(String action) {
        Context context = App.getContext();
        ContextCompat.startForegroundService(context, new Intent(context, ServiceMusic.class).setAction(action));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mediaSession = new MediaSessionCompat(this, "ServiceMusic");
        mediaSession.setCallback(new MediaSessionCallback(this));
        mediaSession.setActive(true);
        notificationBuilder = new NotificationBuilder(this);
        notificationBuilder.setMediaSession(mediaSession);
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(HeadsetUtils.ACTION_HEADSET_PLUG);
        filter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction(ArtworkCache.notificationAction);
        registerReceiver(receiver, filter);
        IntentFilter screen = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screen.addAction(Intent.ACTION_SCREEN_ON);
        screen.addAction(Intent.ACTION_USER_PRESENT);
        screenReceiver = new ScreenStateReceiver(this);
        registerReceiver(screenReceiver, screen);
        handler.post(new DeferredInitTask(this));
        handler.postDelayed(idleStopTask, IDLE_STOP_DELAY);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService, so the notification goes up before anything else.
        startForeground(NOTIFICATION_ID, buildNotification());
        handler.removeCallbacks(stopTask);
        stopPending = false;
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            play();
        } else if (ACTION_PLAY_PAUSE.equals(action)) {
            togglePlayback();
        } else if (ACTION_NEXT.equals(action)) {
            next();
        } else if (ACTION_PREV.equals(action)) {
            previous();
        } else if (ACTION_QUIT.equals(action)) {
            stopPending = true;
            handler.post(stopTask);
        }
        refresh();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        if (AppPrefs.isQuitTaskRemoved()) performStop();
    }

    @Override
    public void onDestroy() {
        saveState(false, true);
        destroyed = true;
        instance = null;
        playing = false;
        handler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(receiver);
        unregisterReceiver(screenReceiver);
        audioManager.abandonAudioFocus(this);
        mediaSession.release();
        if (equalizer != null) {
            equalizer.saveState(eqType);
            equalizer.release();
        }
        if (player != null) player.release();
        // A paused notification was posted apart from the foreground one, so it is taken down here.
        notificationManager.cancel(NOTIFICATION_ID);
        notificationBuilder.cancel();
        App.broadcast(new Intent(ACTION_CHANGED));
        super.onDestroy();
    }

    /**
     * Creates the player, and the equalizer on its audio session with the current output's preset.
     */
    void createPlayer() {
        player = new MediaPlayerPlayback(this);
        player.bindListeners(this);
        equalizer = new EqualizerController(this, player.getAudioSessionId());
        eqType = HeadsetUtils.getHeadsetType(audioManager);
        applyEqPreset();
        equalizer.scheduleRetry();
    }

    /**
     * Loads the last source off the main thread; message 3 brings it to restoreSource.
     */
    void restorePlayback() {
        final MusicDatabase db = MusicDatabase.getInstance(this);
        App.getInstance().getBackgroundHandler().post(() -> {
            ItemKey key = db.getStartupSource();
            handler.obtainMessage(3, new MessagePayload(key, findStartIndex(key.tracks))).sendToTarget();
        });
    }

    /**
     * The saved track's index, found by its path, else the saved index, else 0.
     */
    private static int findStartIndex(List<Track> list) {
        String path = AppPrefs.getPlaylistSource();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getPath().equals(path)) return i;
        }
        int saved = AppPrefs.getSourcePosition();
        return saved >= 0 && saved < list.size() ? saved : 0;
    }

    void restoreSource(ItemKey key, int position) {
        sourceRestored = true;
        // A source chosen in the meantime wins over the restored one.
        if (currentKey != null) return;
        if (key.tracks.isEmpty()) {
            // A play that came first ends here, and the idle stop is due again.
            pause();
            return;
        }
        setSource(key, position);
        // The saved position belongs to the saved track, not to a fallback list's track.
        if (key.tracks.get(position).getPath().equals(AppPrefs.getPlaylistSource())) {
            pendingSeek = (int) AppPrefs.getPrevTime();
        }
        openTrack(position);
    }

    private void setSource(ItemKey key, int position) {
        currentKey = key;
        tracks = key.tracks;
        index = position;
        buildOrder();
    }

    /**
     * Play order: list order, or shuffled with the current track first.
     */
    private void buildOrder() {
        orderShuffled = AppPrefs.isShuffleMode();
        order = new ArrayList<>(tracks.size());
        for (int i = 0; i < tracks.size(); i++) order.add(i);
        if (orderShuffled) {
            Collections.shuffle(order);
            if (order.remove((Integer) index)) order.add(0, index);
        }
    }

    /**
     * The index dir steps from the current track in play order. Past an end it wraps round, or
     * gives -1 without wrap.
     */
    private int stepIndex(int dir, boolean wrap) {
        if (tracks.isEmpty()) return -1;
        if (orderShuffled != AppPrefs.isShuffleMode() || order.size() != tracks.size()) buildOrder();
        int n = order.size();
        int at = order.indexOf(index);
        int pos = at < 0 ? (dir > 0 ? 0 : n - 1) : at + dir;
        if (pos < 0 || pos >= n) {
            if (!wrap) return -1;
            pos = (pos + n) % n;
        }
        return order.get(pos);
    }

    /**
     * Loads the track at i; it starts once prepared if playback is wanted.
     */
    private void openTrack(int i) {
        if (player == null) createPlayer();
        index = i;
        track = tracks.get(i);
        player.reset();
        player.setDataSource(track.getPath());
        App.getCoverCache().setTrackFor(2, track);
        saveState(false, false);
        refresh();
    }

    /**
     * Plays the key's tracks from the one at position.
     */
    public void play(ItemKey key, int position) {
        setSource(key, position);
        openTrack(position);
        play();
    }

    /**
     * Replaces the source. The current track plays on even when the new list lacks it; without
     * keepTrack the first track of the new list is loaded instead.
     */
    void setCurrentKey(ItemKey key, boolean keepTrack) {
        setSource(key, track != null ? key.tracks.indexOf(track) : -1);
        if (!keepTrack && !tracks.isEmpty()) openTrack(order.get(0));
        saveState(false, false);
        refresh();
    }

    public ItemKey getCurrentKey() {
        return currentKey;
    }

    /**
     * Forced focus and the plug actions need the remove-ads purchase; choosing one unpaid opens a
     * trial window (SettingsFragment.showRemoveAdsInfo stores its start).
     */
    static boolean isPaidFeatureOn() {
        return billing.StoreBilling.isPurchased() || AppPrefs.isSleepTimeActive();
    }

    private static boolean isFocusForced() {
        return AppPrefs.isAudioFocusForce() && isPaidFeatureOn();
    }

    /**
     * Asks for audio focus first; when it is refused, only forced focus plays anyway. Once the
     * saved source is read with no track loaded (an empty library), it stays paused; a play while
     * it is still read starts the restored track.
     */
    public void play() {
        if (sourceRestored && track == null) return;
        int focus = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (focus != AudioManager.AUDIOFOCUS_REQUEST_GRANTED && !isFocusForced()) return;
        playing = true;
        if (App.isServiceOnly()) App.getCoverCache().activate();
        pausedByFocus = false;
        fadeNext = AppPrefs.isVolumeFadeUp();
        handler.removeCallbacks(idleStopTask);
        if (player != null && player.isActive()) startPlayer();
        refresh();
    }

    private void startPlayer() {
        if (fadeNext) player.fadeIn(0); else player.setVolume(1);
        fadeNext = false;
        player.play();
        progressHandler.removeCallbacks(saveTask);
        progressHandler.postDelayed(saveTask, SAVE_INTERVAL);
    }

    public void pause() {
        playing = false;
        if (player != null) player.pause();
        handler.removeCallbacks(idleStopTask);
        handler.postDelayed(idleStopTask, IDLE_STOP_DELAY);
        saveState(false, false);
        refresh();
    }

    public void togglePlayback() {
        if (playing) pause(); else play();
    }

    public void next() {
        int i = stepIndex(1, true);
        if (i >= 0) openTrack(i);
    }

    /**
     * Restarts the track once it has played longer than the pref's time, else goes one back.
     */
    public void previous() {
        long restartAfter = AppPrefs.getPrevPlaybackTimeMs();
        if (restartAfter > 0 && getPosition() > restartAfter) {
            seekTo(0);
            return;
        }
        int i = stepIndex(-1, true);
        if (i >= 0) openTrack(i);
    }

    public void seekTo(int position) {
        if (player == null) return;
        player.seekTo(position);
        refresh();
    }

    void seekStep(int step) {
        seekTo(Math.max(0, getPosition() + step));
    }

    /**
     * In ms; -1 before the player exists.
     */
    public int getPosition() {
        return player != null ? player.getPosition() : -1;
    }

    public int getDuration() {
        return player != null ? player.getDuration() : -1;
    }

    /**
     * Re-reads the current track after its tags changed.
     */
    void reloadTrack() {
        if (track == null) return;
        Track fresh = MusicDatabase.getInstance(this).getTrackByPath(track.getPath(), false);
        if (fresh != null) track = fresh;
        App.getCoverCache().setTrackFor(2, track);
        refresh();
    }

    public EqualizerController getEqualizer() {
        return equalizer;
    }

    @Override
    public void onPrepared(PlaybackController playback) {
        errorCount = 0;
        if (pendingSeek > 0) playback.seekTo(pendingSeek);
        pendingSeek = 0;
        if (playing) startPlayer();
        refresh();
    }

    /**
     * Counts the play, then goes on as the sleep timer and the repeat mode say. Past the end of
     * the list without repeat, the first track is loaded paused.
     */
    @Override
    public void onCompletion(PlaybackController playback) {
        final Track done = track;
        final MusicDatabase db = MusicDatabase.getInstance(this);
        App.getInstance().getBackgroundHandler().post(() -> db.recordPlay(done.getPath(), done.duration));
        boolean goOn = true;
        if (sleepSongs > 0 && --sleepSongs == 0) {
            sleepSongs = -1;
            goOn = false;
        }
        int repeat = AppPrefs.getRepeatMode();
        int i = repeat == 2 && index >= 0 ? index : stepIndex(1, repeat == 1);
        if (i < 0) {
            i = stepIndex(1, true);
            goOn = false;
        }
        if (!goOn && playing) pause();
        if (i >= 0) openTrack(i);
    }

    /**
     * Skips a track that fails, until every track of the list failed in a row.
     */
    @Override
    public boolean onError(PlaybackController playback, int what, int extra) {
        // The resumed position belongs to the track that failed.
        pendingSeek = 0;
        if (++errorCount < tracks.size()) {
            next();
        } else {
            errorCount = 0;
            pause();
        }
        return true;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Ducking is left to the system.
        if (focusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            handler.obtainMessage(1, focusChange == AudioManager.AUDIOFOCUS_GAIN).sendToTarget();
        }
    }

    /**
     * Audio focus gained (true) or lost. A loss pauses, unless focus is forced, and the next gain
     * resumes.
     */
    void handleStateMessage(boolean gained) {
        if (gained) {
            if (pausedByFocus) play();
        } else if (playing && !isFocusForced()) {
            pause();
            pausedByFocus = true;
        }
    }

    /**
     * Queues one update of the media session, the notification and the screens.
     */
    private void refresh() {
        handler.removeMessages(2);
        handler.sendEmptyMessage(2);
    }

    void handleRefreshMessage() {
        updateSession();
        updateNotification(false);
        App.broadcast(new Intent(ACTION_CHANGED));
        mr.dzianis.music_player.util.MusicBroadcaster.init(this);
    }

    private void updateSession() {
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_STOP
                        | PlaybackStateCompat.ACTION_SEEK_TO)
                .setState(playing ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED,
                        Math.max(0, getPosition()), playing ? 1 : 0)
                .build());
        if (track != null) {
            // Track.album holds the title and Track.genre the album.
            mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.album)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.artist)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, track.genre)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, track.duration)
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, App.getCoverCache().getBitmapFor(4, track))
                    .build());
        }
    }

    private Notification buildNotification() {
        return notificationBuilder.build(playing, track != null ? track : new Track(), playing, track == null);
    }

    /**
     * Rebuilds the notification; repost takes it down first, so it shows again as a new one (on
     * the lock screen too).
     */
    public void updateNotification(boolean repost) {
        Notification notification = buildNotification();
        if (repost) notificationManager.cancel(NOTIFICATION_ID);
        if (playing) {
            startForeground(NOTIFICATION_ID, notification);
        } else {
            // Paused, the service may leave the foreground and the notification may be swiped away.
            stopForeground(false);
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Saves the source, the track and the position; reschedule repeats it while playing.
     */
    void saveState(boolean reschedule, boolean sync) {
        if (track != null && currentKey != null) {
            AppPrefs.savePlaylistState(currentKey, track.getPath(), index, sync);
            AppPrefs.setPrevTime(Math.max(0, getPosition()));
        }
        if (reschedule && playing) progressHandler.postDelayed(saveTask, SAVE_INTERVAL);
    }

    /**
     * Paused with no screen of the app shown. While a screen is shown, the check comes again
     * later.
     */
    boolean isStoppable() {
        if (playing) return false;
        if (!App.isForeground()) return true;
        handler.postDelayed(idleStopTask, IDLE_STOP_DELAY);
        return false;
    }

    /**
     * Saves and stops the service, taking its notification down.
     */
    void performStop() {
        if (playing) pause();
        saveState(false, true);
        // A refresh still queued (the pause's, the quit command's) runs now, so it cannot post the
        // notification again once it is taken down.
        handler.removeMessages(2);
        handleRefreshMessage();
        stopForeground(true);
        stopSelf();
    }

    /**
     * end: the time (ms) to pause at; amount: the tracks to finish before pausing. -1 turns
     * either off.
     */
    void setSleepTimer(long end, int amount) {
        sleepEnd = end;
        sleepSongs = amount;
        progressHandler.removeCallbacks(sleepTask);
        if (end > 0) progressHandler.postDelayed(sleepTask, end - System.currentTimeMillis());
    }

    /**
     * The sleep timer's time has come.
     */
    void onScheduledTask() {
        sleepEnd = -1;
        pause();
    }

    /**
     * The output may be changing: poll until the route shows it, so the equalizer follows.
     */
    private void startPoll() {
        pollStartTime = System.currentTimeMillis();
        handler.removeCallbacks(pollTask);
        handler.post(pollTask);
    }

    /**
     * Switches the equalizer to the new output's preset; false while the output is unchanged.
     */
    boolean poll() {
        if (equalizer == null) return true;
        int type = HeadsetUtils.getHeadsetType(audioManager);
        if (type == eqType) return false;
        equalizer.saveState(eqType);
        eqType = type;
        applyEqPreset();
        refresh();
        return true;
    }

    private void applyEqPreset() {
        equalizer.setCurrentPreset(eqType);
        equalizer.setBandLevels(equalizer.decodeBandLevels(AppPrefs.getEqPreset(eqType)));
    }

    /**
     * Output changes (unplugging also pauses) and the notification cover being ready.
     */
    void handleBroadcast(Context context, Intent intent) {
        String action = intent.getAction();
        if (ArtworkCache.notificationAction.equals(action)) {
            refresh();
            return;
        }
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action) && playing) pause();
        startPoll();
    }
}
