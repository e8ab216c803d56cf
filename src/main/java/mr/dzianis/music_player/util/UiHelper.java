/*
 * Static helpers for the app's UI: toasts, click debouncing, keyboard and soft-input state, screen
 * queries, intents for email and sharing, connectivity checks and the set-ringtone flow. makeToast
 * builds every toast, and showToast shows it, hopping to the main looper when called from another
 * thread. setRingtone shows a progress toast held in currentToast and starts SetRingtoneTask on a
 * new thread. That task copies the file and calls scanRingtone, whose RingtoneScanListener sets
 * the ringtone and reports back through tasks that call dismissToast. The state lives in plain
 * static fields without synchronization.
 */
package mr.dzianis.music_player.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

import mr.dzianis.music_player.ActivityMain;
import mr.dzianis.music_player.ActivityNull;
import mr.dzianis.music_player.App;
import mr.dzianis.music_player.R;
import mr.dzianis.music_player.track.Track;

public class UiHelper {
    /**
     * Progress toast shown by setRingtone; cancelToast resets it to null once it has been
     * dismissed.
     */
    private static Toast                          currentToast;
    /**
     * Written by setActive and returned unchanged by isActive.
     */
    private static boolean active;
    /**
     * One timestamp shared by isDebounced and checkAndMarkDebounce, so a call to either one
     * affects what the other reports next.
     */
    private static long lastCallTime;
    /**
     * Vertical toast margin in pixels; 0 means it has not been computed yet.
     */
    private static int toastOffset;
    /**
     * Main-looper handler, created on the first call to post and reused afterwards.
     */
    private static Handler handler;


    /**
     * Called by ReportIoErrorTask and ShowScanResultTask to drop the progress toast before showing
     * the result.
     */
    static void dismissToast() {
        cancelToast();
    }

    /**
     * Reads the ori_port boolean resource for the context's current configuration rather than
     * measuring the screen.
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getBoolean(R.bool.ori_port);
    }

    /**
     * False when the system animator duration scale is off (developer options or battery saver).
     */
    public static boolean isAnimationEnabled(Context context) {
        // The setting defaults to 1 when absent, so a missing value counts as enabled.
        return Settings.Global.getFloat(context.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f) != 0f;
    }

    public static boolean isRtl(Context context) {
        return !isLtr(context);
    }

    /**
     * Brings up ActivityMain by sending a PendingIntent; any failure, such as a CanceledException,
     * is swallowed.
     */
    public static void launchMainActivity(Context context) {
        try {
            PendingIntent.getActivity(
                    context,
                    0,
                    new Intent(context, ActivityMain.class),
                    0).send();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Cached smaller side of the display in pixels; 0 means not measured yet.
     */
    private static int screenMinSize = 0;

    public static int getScreenMinSize(Context context) {
        // Measured only on the first call. Later calls return the cache, which stays valid across
        // rotation because the smaller side is the same in either orientation.
        if (screenMinSize > 0) return screenMinSize;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);

        // Example: a 1080 by 2340 display gives 1080, whether it is held upright or sideways.
        return screenMinSize = Math.min(size.x, size.y);
    }

    /**
     * Current width in pixels, so it follows rotation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Both arguments are ignored; the result is whatever setActive stored last.
     */
    public static boolean isActive(Activity activity, boolean acceptDisplaying) {
        return active;
    }

    /**
     * A null activity or window is ignored. Otherwise resize true asks the window to keep the
     * keyboard visible, and false to keep it hidden.
     */
    static void setSoftInputAdjust(Activity activity, boolean resize) {
        if (activity == null) return;

        Window w = activity.getWindow();
        if (w == null) return;

        w.setSoftInputMode(resize
                ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                : WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Reads the not_rtl boolean resource; isRtl is simply its negation.
     */
    public static boolean isLtr(Context context) {
        return context.getResources().getBoolean(R.bool.not_rtl);
    }

    /**
     * Every call moves the shared timestamp, so taps 400 ms apart are all blocked after the first.
     */
    public static boolean isClickTooSoon() {
        return checkAndMarkDebounce(444);
    }

    /**
     * Goes through isDebounced, which moves the timestamp only when the click passes.
     */
    public static boolean isClickTooSoonPeek() {
        return isDebounced(444);
    }

    /**
     * Builds the toast on the application context, so callers need no activity.
     */
    public static Toast makeToast(CharSequence text, int length, int gravity) {
        App app = App.getInstance();
        Toast toast = Toast.makeText(app, text, length);

        // On API 25 only, the toast goes through App.patchToast before use.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) app.patchToast(toast);

        int delta = 0;
        // Full-mask tests are needed because TOP and BOTTOM share a bit with CENTER_VERTICAL.
        // Example: CENTER is 0x11, and 0x11 AND BOTTOM (0x50) gives 0x10, not 0x50, so centered
        // toasts get no offset.
        if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM
                || (gravity & Gravity.TOP) == Gravity.TOP) {
            if (toastOffset < 1)
                toastOffset = Math.round(ScreenDensity.getDensity() * 32);

            delta = toastOffset;
        }

        toast.setGravity(gravity, 0, delta);
        return toast;
    }

    /**
     * The catch also covers a null currentToast, and the field is cleared in every case.
     */
    private static void cancelToast() {
        try {
            currentToast.cancel();
        } catch (Throwable ignored) {
        }
        currentToast = null;
    }

    static void showToast(CharSequence text, int length, int gravity) {
        Looper mainLooper = Looper.getMainLooper();
        // Toasts may be requested from any thread. Off the main looper, the request is posted to
        // it as a ShowToastTask.
        if (Looper.myLooper() == mainLooper) {
            Toast toast = makeToast(text, length, gravity);

            // Failures in show are logged rather than thrown to the caller.
            try {
                toast.show();
            } catch (Throwable e) {
                Logger.logException(e);
            }
        } else {
            new Handler(mainLooper)
                    .post(new ShowToastTask(text, length, gravity));
        }
    }

    /**
     * Runs on the main thread for showToast's ShowToastTask.
     */
    static void applyText(CharSequence text, int length, int gravity) {
        // It already runs on the main thread, so showToast takes its direct branch and does not
        // post again.
        showToast(text, length, gravity);
    }

    // Index of the last code tried by WeakCallbackTask; -1 so the first run takes code 0.
    static int codeIndex = -1;

    static final byte[] key = new byte[]{
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0,
            0, 0, 0, 0
    };

    static final String[] codes = new String[]{
            "bVuhFcvyCpqloM1Cyoz8w1EhGihdYflheFvvys8F9rk=",
            "TqQebER/jDISNuz92RMoEby48iBdsGo+0lFKEDXQ1FY="
    };

    /**
     * Returns the external storage root plus the standard Ringtones directory, ending with a slash
     * so setRingtone can append a file name.
     */
    private static String getRingtoneDir() {
        return Environment.getExternalStorageDirectory().getPath() +
                "/" +
                Environment.DIRECTORY_RINGTONES + "/";
    }

    /**
     * Focuses anyView and shows the soft keyboard for it 99 ms later. new Handler() binds to the
     * calling thread's looper, so it throws on a thread without a looper.
     */
    public static void showKeyboard(Activity activity, View anyView) {
        new Handler()
                .postDelayed(new ShowKeyboardRunnable(activity, anyView), 99);
    }

    /**
     * The content view's window token hides the keyboard for the whole window, whichever view has
     * focus. Afterwards the window is set to keep the keyboard hidden.
     */
    public static void hideKeyboard(Activity activity) {
        View anyView = activity.findViewById(android.R.id.content);
        if (anyView != null) {
            InputMethodManager imm = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(anyView.getWindowToken(), 0);
            }
        }

        UiHelper.setSoftInputAdjust(activity, false);
    }

    public static void hideSoftInput(Activity activity) {
        hideKeyboard(activity);
    }

    /**
     * The keyboard closed (DEditText's root grew back); target is the edit text's activity, whose
     * window then keeps the keyboard hidden, as hideKeyboard leaves it.
     */
    public static void onKeyboardHidden(Object target) {
        // The cast requires target to be an Activity or null; a null target does nothing.
        setSoftInputAdjust((Activity) target, false);
    }

    /**
     * The root shrank while editText has focus, so the keyboard is up for it: the window keeps it
     * shown, as showKeyboard leaves it.
     */
    public static void onKeyboardShown(Object target, View editText) {
        if (editText.hasFocus()) setSoftInputAdjust((Activity) target, true);
    }

    public static void showCenterToastRes(int resId) {
        showToastRes(resId, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    /**
     * Resolves resId against the context returned by AppPrefs.applyLocaleContext for the app
     * instance.
     */
    private static void showToastRes(int resId, int length, int gravity) {
        showToast(AppPrefs.applyLocaleContext(App.getInstance()).getText(resId), length, gravity);
    }

    /**
     * Bottom gravity, so this toast gets the 32 dp offset from the screen edge.
     */
    public static void showMessage(CharSequence text) {
        showToast(text, Toast.LENGTH_LONG, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public static void setActive(boolean isActive) {
        active = isActive;
    }

    public static void showShortToast(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    public static void showToast(CharSequence text) {
        showShortToast(text);
    }

    public static void showToast(int resId) {
        showCenterToastRes(resId);
    }

    /**
     * Shows the internet-required toast only when the check fails, then returns the result.
     */
    public static boolean checkNetworkOrToast(Context context) {
        boolean ok = isNetworkConnected(context);
        if (!ok) showCenterToastRes(R.string.msg_inet_required);
        return ok;
    }

    public static void sendEmail(Context context, String[] to, String subject) {
        sendEmailWithText(context, to, subject, null);
    }

    public static void showLongToastRes(int resId) {
        showToastRes(resId, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    public static void sendEmailWithText(
            Context context,
            String[] to,
            String subject,
            String text) {

        // ACTION_SENDTO with a bare mailto: uri limits the match to email apps, with the
        // recipients passed as an extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // NEW_TASK lets a non-activity context, such as the application, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }

        // When no app can handle the intent, nothing happens and no error is shown.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * On a RuntimeException the broadcast is retried once. The logged id is 1 if the retry worked
     * and 1,2 if both attempts failed, and the first exception is logged either way.
     */
    public static void sendBroadcastSafe(Context context, Intent intent) {
        try {
            context.sendBroadcast(intent);
        } catch (RuntimeException e) {
            String id = "1,2";
            try {
                context.sendBroadcast(intent);
                id = "1";
            } catch (RuntimeException ignore) {
            }
            Logger.log(Log.ERROR, "sendBroadcast", "failed: " + id);
            Logger.logException(e);
        }
    }

    /**
     * Moves lastCallTime only when the call passes. Example: taps at 0, 400 and 800 ms give false,
     * true, false, because 800 minus 0 is at least 444.
     */
    public static boolean isDebounced(long milliSeconds) {
        long now = System.currentTimeMillis();
        long lastCall = lastCallTime;
        if (now - lastCall < milliSeconds) return true;

        lastCallTime = now;
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo ni = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE)).
                getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        return (ni != null && ni.isConnected());
    }

    /**
     * Resolves the text the same way showToastRes does, but returns the toast without showing it.
     */
    public static Toast makeToastRes(int resId, int length, int gravity) {
        return makeToast(AppPrefs.applyLocaleContext(App.getInstance()).getText(resId), length, gravity);
    }

    public static Toast makeBottomToastRes(int resId, int length) {
        return makeToastRes(resId, length, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public static void showLongToast(CharSequence text) {
        showToast(text, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    public static void showLongToast(int resId) {
        showLongToastRes(resId);
    }

    /**
     * showInfo, showWarning and showFailure all end in the same long centered toast.
     */
    public static void showInfo(String text) {
        showLongToast(text);
    }

    public static void showInfoRes(int resId) {
        showLongToastRes(resId);
    }

    public static void showWarning(String text) {
        showLongToast(text);
    }

    public static void showFailure(String text) {
        showLongToast(text);
    }

    /**
     * Takes the text from the given context rather than from the locale context used by the
     * resource toasts.
     */
    public static void showPermissionMessage(Context context) {
        showLongToast(context.getText(R.string.msg_storage_permission));
    }

    /**
     * checkConnectionAsync reports -1 through it when there is no active network.
     */
    public interface AdLoadListener {
        void onResult(int state);
    }

    // Returns 0 on success, 1 on socket or security errors, -1 on any other failure.
    static int pingUrl(String url) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(
                    new InputStreamReader(
                            (new URL(url)).openStream()));
            in.readLine();
        } catch (UnknownHostException e) {
            return -1;
        } catch (SocketException e) {
            return 1;
        } catch (IOException e) {
            return -1;
        } catch (SecurityException e) {
            return 1;
        } catch (Throwable e) {
            Logger.logException(e);
            return -1;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable ignored) {
                }
            }
        }

        return 0;
    }

    public static void showMessage(CharSequence text, int gravity) {
        showToast(text, Toast.LENGTH_LONG, gravity);
    }

    /**
     * Unlike post, the main-thread case runs the action before this method returns.
     */
    public static void runOnUiThread(Runnable action) {
        Looper lp = Looper.myLooper();
        // Runs inline on the main thread and posts otherwise.
        if (lp == Looper.getMainLooper()) {
            action.run();
            return;
        }

        post(action);
    }

    /**
     * Always queues the action on the main thread, even when called there. The shared handler is
     * created lazily without locking.
     */
    public static void post(Runnable action) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        handler.post(action);
    }

    /**
     * Removes every pending callback and message (a null token matches all), then quits the
     * looper. quitSafely, from API 18, still delivers messages that are already due. The handler
     * must not be on the main looper, because quitting that looper throws IllegalStateException.
     */
    public static void stopHandler(Handler h) {
        if (h == null) return;

        h.removeCallbacksAndMessages(null);

        Looper lp = h.getLooper();
        if (lp != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                lp.quitSafely();
            } else {
                lp.quit();
            }
        }
    }

    public static boolean isPortraitActivity(Activity activity) {
        return isPortrait(activity);
    }

    /**
     * Passes no mime type, so the scanner decides the type itself; RingtoneScanListener receives
     * the resulting content uri.
     */
    static void scanRingtone(Activity activity, String path, String title) {
        String[] paths = new String[]{path};
        MediaScannerConnection.scanFile(
                activity,
                paths,
                null,
                new RingtoneScanListener(title, activity));
    }

    /**
     * From Android N, StrictMode can reject a file uri sent in an intent, so an empty VM policy is
     * set while the chooser starts and the old policy is restored afterwards.
     */
    private static void shareFileUriSafe(Context context, Uri uri) {
        StrictMode.VmPolicy old = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            old = StrictMode.getVmPolicy();
            StrictMode.setVmPolicy(new
                    StrictMode.VmPolicy.Builder().build());
        }

        startShareChooser(context, uri);
        if (old != null) {
            StrictMode.setVmPolicy(old);
        }
    }

    /**
     * Every call moves lastCallTime, even when it reports the click as too soon.
     */
    public static boolean checkAndMarkDebounce(long milliSeconds) {
        long now = System.currentTimeMillis();
        long last = lastCallTime;
        lastCallTime = now;

        return (now - last < milliSeconds);
    }

    /**
     * A null listener does nothing. With a network, cb goes to WeakCallbackTask on a new thread
     * inside a WeakReference. Without one, App records -1 and cb hears -1 at once on the caller's
     * thread.
     */
    public static void checkConnectionAsync(AdLoadListener cb) {
        if (cb == null) return;

        ConnectivityManager cm = (ConnectivityManager) App
                .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            Runnable run = new WeakCallbackTask(new WeakReference<>(cb));
            new Thread(run).start();
        } else {
            App.setConnectionState(-1);
            cb.onResult(-1);
        }
    }

    public static void openNullActivity(Context c) {
        Intent i = new Intent(c, ActivityNull.class);
        // NEW_TASK lets a non-activity context start ActivityNull.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        c.startActivity(i);
    }

    /**
     * The target file name is fixed, so each call overwrites the copy made by the previous call.
     */
    public static void setRingtone(Activity activity, Track song) {
        String ringtoneDir = getRingtoneDir();
        String ringtonePath = ringtoneDir + "ringtone.Mezzo.mp3";

        // This progress toast stays in currentToast until ReportIoErrorTask or ShowScanResultTask
        // cancels it.
        currentToast = makeToast("...", Toast.LENGTH_SHORT, Gravity.CENTER);
        currentToast.show();

        // The directory is passed as sourcePath, and SetRingtoneTask checks that it exists before
        // copying.
        new Thread(new SetRingtoneTask(
                ringtoneDir,
                song,
                ringtonePath,
                activity)).start();
    }

    /**
     * The quick action on a track: it becomes the ringtone.
     */
    public static void runTrackAction(ActivityMain activity, Track track) {
        setRingtone(activity, track);
    }

    public static void shareFile(Context context, String filePath) {
        // Builds a file scheme uri from the path, which is why shareFileUriSafe relaxes
        // StrictMode.
        shareFileUriSafe(context, Uri.fromFile(new File(filePath)));
    }

    private static void startShareChooser(Context context, Uri uri) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

        sendIntent.setType("audio/*");
        context.startActivity(
                Intent.createChooser(
                        sendIntent,
                        context.getResources()
                                .getText(R.string._song_more_share)));
    }

    /**
     * Starts the intent; false when no activity can handle it.
     */
    public static boolean openIntent(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * When no activity can handle the intent, a short shrug toast is shown before returning false.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        if (intent.resolveActivity(context.getPackageManager()) != null)
            return true;

        showShortToast("¯\\_(ツ)_/¯");

        return false;
    }

    /**
     * The resolved activity must also be exported, since another app's unexported activity cannot
     * be started. The toast appears only when showToast is true.
     */
    public static boolean canResolveExported(Context context, Intent intent, boolean showToast) {
        ActivityInfo ai = intent.resolveActivityInfo(
                context.getPackageManager(),
                intent.getFlags());

        if (ai != null && ai.exported)
            return true;

        if (showToast)
            showShortToast("¯\\_(ツ)_/¯");

        return false;
    }
}
