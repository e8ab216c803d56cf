/*
 * Sends log messages and exceptions to Crashlytics, echoing them to logcat only when debug is set,
 * and sends decrypted custom events to Answers. scheduleUpload records the requested kind in
 * pendingUploadType, which the shared UploadTask reads when it runs. getCurrentDay caches the day
 * of the year. Once UploadTask has stored that day as the upload day, scheduleUpload stops posting
 * for the rest of it.
 */
package mr.dzianis.music_player.util;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.Calendar;

import mr.dzianis.music_player.App;
import mr.dzianis.music_player.util.license.LicenseStore;

public class Logger
{

    private static final boolean debug = false;


    // Decryption key for sendEvent
    private static final byte[] key = new byte[16];


    /**
     * -1 means nothing is pending. It is written here and by UploadTask.
     */
    static int pendingUploadType = -1;
    private static int lastDay = 0;
    private static long lastDayTime = 0;


    static int getCurrentDay()
    {
        final long curTime = System.currentTimeMillis();
        final long period = 7200000l; // 2 hours
        // lastDayTime starts at 0, so the first call always reads the calendar. After that the day
        // is refreshed at most every two hours, so just after midnight it can lag by up to that
        // long.
        if (curTime - lastDayTime > period)
        {
            final Calendar calendar = Calendar.getInstance();
            lastDay = calendar.get(Calendar.DAY_OF_YEAR);
            lastDayTime = curTime;
        }
        return lastDay;
    }


    public static void logMessage(String msg)
    {
        Crashlytics.log(msg);

        if (debug) Log.d("CRASHLYTICS_LOG", msg);
    }


    public static void logException(Throwable t)
    {
        Crashlytics.logException(t);
    }


    public static void log(String msg)
    {
        logMessage(msg);
    }


    public static void log(int priority, String tag, String msg)
    {
        Crashlytics.log(priority, tag, msg);

        if (debug) Log.println(priority, "CRASHLYTICS_LOG: " + tag, msg);
    }


    private static Runnable uploadTask = new UploadTask();


    public static void scheduleUpload(int type)
    {

        long delay;

        // Types 0 and 1 fill an empty slot or replace each other, and run after two minutes. Types
        // 2 to 4 run at once and override 0 or 1, unless one of 2 to 4 is already pending. For
        // example, pending 0 and a request for 1 gives 1; pending 3 and a request for 0 is
        // ignored.
        switch (type)
        {
            case 0:
                if (pendingUploadType == -1 || pendingUploadType == 1) pendingUploadType = type;
                else return;
                delay = 120000;
                break;

            case 1:
                if (pendingUploadType == -1 || pendingUploadType == 0) pendingUploadType = type;
                else return;
                delay = 120000;
                break;

            case 2:
            case 3:
            case 4:
                if (pendingUploadType == 2 || pendingUploadType == 3 || pendingUploadType == 4)
                    return;
                delay = 0;
                pendingUploadType = type;
                break;

            default:
                return;
        }

        // pendingUploadType is already updated, even when today's upload is already recorded.
        if (getCurrentDay() == AppPrefs.getUploadDay()) return;

        // Removing the callback first keeps a single post, so a new request restarts the delay
        // instead of queueing a second run.
        App.removeCallbacks(uploadTask);
        App.postDelayed(uploadTask, delay);
    }


    public static void sendEvent(String e)
    {
        e = LicenseStore.decrypt(e, key);
        // When decrypt gives null, the event is dropped.
        if (e == null) return;
        Answers.getInstance().logCustom(new CustomEvent(e));
    }

}
