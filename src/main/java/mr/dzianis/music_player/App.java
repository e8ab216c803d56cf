package mr.dzianis.music_player;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.Toast;

import mr.dzianis.music_player.images.AlbumArtLoader;
import mr.dzianis.music_player.images.ArtLoader;
import mr.dzianis.music_player.images.TrackArtLoader;
import mr.dzianis.music_player.images.TrackArtLoaderImpl;
import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.ArtworkCache;
import mr.dzianis.music_player.util.PackageNames;
import mr.dzianis.music_player.util.ScreenDensity;
import mr.dzianis.music_player.util.SortSettings;
import mr.dzianis.music_player.util.StorageScanner;
import mr.dzianis.music_player.util.ThemeTint;

/**
 * The application: process-wide singleton with the handlers, the run state and the caches.
 */
public class App extends Application {
    /** Broadcast to the app's own receivers when the device's media changed (extra "code"). */
    public static final String ACTION_MEDIA_CHANGED = PackageNames.withAppPackage("media.changed");

    private static App instance;
    private static Handler handler;
    private Handler backgroundHandler;

    static Runnable pendingTask;
    static boolean initialized;
    static boolean shutdownPending;
    static int activeCount;
    boolean ready;
    boolean mediaBusy;

    /** Screens showing now: bit 0 the main screen, bit 1 the lock screen. */
    static int visibleScreens;
    /** Last screen state from ScreenStateReceiver: 0 off, 1 on, 2 user present. */
    static int screenState = 1;
    private static int connectionState;
    private static int code;

    private static ArtworkCache coverCache;
    private TrackArtLoader coverProvider;
    private ArtLoader imageProvider;
    private SortSettings sortSettings;
    StorageScanner scanner;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper(), new AppHandlerCallback(this));
        HandlerThread thread = new HandlerThread("app-background");
        thread.start();
        backgroundHandler = new Handler(thread.getLooper());
        AppPrefs.initPrefs(this);
        AppPrefs.loadSettings(this);
        ThemeTint.refreshIfNeeded();
        ScreenDensity.init(this);

        IntentFilter media = new IntentFilter();
        media.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        media.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        media.addAction(Intent.ACTION_MEDIA_MOUNTED);
        media.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        media.addAction(Intent.ACTION_MEDIA_EJECT);
        media.addDataScheme("file");
        registerReceiver(new MediaStateReceiver(this), media);

        initialized = true;
        ready = true;
        if (shutdownPending) {
            shutdownPending = false;
            post(new AppStartupRunnable());
        }
    }

    public static App getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static void post(Runnable task) {
        handler.post(task);
    }

    public static void postDelayed(Runnable task, long delay) {
        handler.postDelayed(task, delay);
    }

    public static void removeCallbacks(Runnable task) {
        handler.removeCallbacks(task);
    }

    /** Runs the task on the background thread after the delay. */
    public static void schedule(Runnable task, long delay) {
        instance.backgroundHandler.postDelayed(task, delay);
    }

    public Handler getBackgroundHandler() {
        return backgroundHandler;
    }

    /** Sends the intent to this app's own receivers only. */
    public static void broadcast(Intent intent) {
        instance.sendBroadcast(intent.setPackage(instance.getPackageName()));
    }

    void notifyMediaChange(int change) {
        broadcast(new Intent(ACTION_MEDIA_CHANGED).putExtra("code", change));
    }

    public static boolean isForeground() {
        return (visibleScreens & 1) != 0;
    }

    /** 0 the main screen, 1 the lock screen: shown now, with the device's screen on. */
    public static boolean isScreenVisible(int screen) {
        return screenState != 0 && (visibleScreens & (1 << screen)) != 0;
    }

    /** Only the music service runs: no screen of the app is shown. */
    public static boolean isServiceOnly() {
        return visibleScreens == 0;
    }

    static void onScreenState(int state) {
        if (state >= 0) {
            screenState = state;
        }
    }

    /** 1 while the main screen is shown, 2 while only the service runs, 0 otherwise. */
    public static int getRunState() {
        return isForeground() ? 1 : activeCount > 0 ? 2 : 0;
    }

    public static boolean isUploadAllowed() {
        return code > 0;
    }

    public static void setCode(int value) {
        code = value;
    }

    public static void setConnectionState(int state) {
        connectionState = state;
    }

    public static ArtworkCache getCoverCache() {
        if (coverCache == null) {
            coverCache = new ArtworkCache(instance);
        }
        return coverCache;
    }

    public TrackArtLoader getCoverProvider() {
        if (coverProvider == null) {
            coverProvider = new TrackArtLoaderImpl();
        }
        return coverProvider;
    }

    public ArtLoader getImageProvider() {
        if (imageProvider == null) {
            imageProvider = new AlbumArtLoader(this);
        }
        return imageProvider;
    }

    public SortSettings getSortSettings() {
        if (sortSettings == null) {
            sortSettings = new SortSettings(this);
        }
        return sortSettings;
    }

    public void releaseScanner() {
        scanner = null;
    }

    /** The now-playing track's covers are read again. */
    public void refreshCurrentTrack() {
        getCoverCache().reload(this);
    }

    /**
     * Android 7.1 throws from a toast shown after its window token went away (the screen closed);
     * the toast's view takes a LoggingContext, whose window manager logs and drops that error
     * instead of crashing the app.
     */
    public void patchToast(Toast toast) {
        try {
            java.lang.reflect.Field contextField = android.view.View.class.getDeclaredField("mContext");
            contextField.setAccessible(true);
            contextField.set(toast.getView(), new LoggingContext(toast.getView().getContext()));
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }

    public void reloadTheme(ActivityMain activity) {
        ThemeTint.refreshTheme();
        ThemeTint.resolveAttrs(activity);
    }

    static void shutdown() {
        initialized = false;
    }
}
