package mr.dzianis.music_player;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The application: process-wide singleton with the main-thread handler and the run state.
 */
public class App extends Application {
    private static App instance;
    private static Handler handler;

    static Runnable pendingTask;
    static boolean initialized;
    static boolean shutdownPending;
    static int activeCount;
    boolean ready;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper(), new AppHandlerCallback(this));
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

    static void shutdown() {
        initialized = false;
    }
}
