package mr.dzianis.music_player;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import mr.dzianis.music_player.util.AppPrefs;
import mr.dzianis.music_player.util.HeadsetUtils;
import mr.dzianis.music_player.util.NotificationChannels;

/**
 * Keeps a HeadsetReceiver registered, in a quiet foreground service, while a plug action is
 * chosen: the wired plug broadcast only reaches receivers registered at run time (a Bluetooth
 * connect reaches the manifest's one, so it is not registered here too). Actions: 0 nothing, 1
 * open the app, 2 start playback, 3 both.
 */
public class ServicePlug extends Service {
    private static final String CHANNEL = "002";
    private HeadsetReceiver receiver;

    /**
     * The action chosen for state 1 (wired) or 2 (Bluetooth); none while the paid features are off.
     */
    static int getAction(int state) {
        if (!ServiceMusic.isPaidFeatureOn()) return 0;
        return state == 1 ? AppPrefs.getHeadsetPlugAction() : state == 2 ? AppPrefs.getHeadsetBtPlugAction() : 0;
    }

    /**
     * Starts or stops the service after a plug action (index) was chosen; the prefs already hold
     * it, and with the other type they say whether any action is left.
     */
    static void applyAction(ActivityMain activity, int index) {
        Intent intent = new Intent(activity, ServicePlug.class);
        if (isNeeded()) {
            ContextCompat.startForegroundService(activity, intent);
        } else {
            activity.stopService(intent);
        }
    }

    static void onBoot(Context context) {
        if (isNeeded()) {
            ContextCompat.startForegroundService(context, new Intent(context, ServicePlug.class));
        }
    }

    private static boolean isNeeded() {
        return AppPrefs.getHeadsetPlugAction() > 0 || AppPrefs.getHeadsetBtPlugAction() > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationChannels.createChannel(this, CHANNEL, 1);
        startForeground(2, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(R.drawable.ic_1_3_3_n)
                .setContentTitle(getString(R.string.notification_headset_name))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build());
        receiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter(HeadsetUtils.ACTION_HEADSET_PLUG);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isNeeded()) stopSelf();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
