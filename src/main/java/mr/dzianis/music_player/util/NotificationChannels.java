/*
 * Creates a silent notification channel of one of two fixed kinds, once per id, on Android 8.0 and
 * later; on earlier systems the call does nothing.
 */
package mr.dzianis.music_player.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import mr.dzianis.music_player.R;

/**
 * Notification Channels
 */
public class NotificationChannels {
    private static NotificationManager getNotificationManager(Context ctx) {
        return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void createChannel(Context appContext, String id, int channelType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // An existing channel with this id is left as it is, so calling again with the same id
        // changes nothing.
        if (getNotificationManager(appContext).getNotificationChannel(id) != null) {
            return;
        }

        int descResId;
        int nameResId;
        int importance;
        // Type 0 is the playback channel at low importance and type 1 the headset channel at
        // minimum importance; any other type returns without creating a channel.
        switch (channelType) {
            case 0:
                nameResId = R.string.notification_playback_name;
                descResId = R.string.notification_playback_description;
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            case 1:
                nameResId = R.string.notification_headset_name;
                descResId = R.string.notification_headset_description;
                importance = NotificationManager.IMPORTANCE_MIN;
                break;
            default:
                return;
        }

        NotificationChannel channel = new NotificationChannel(id, appContext.getString(nameResId), importance);
        channel.setDescription(appContext.getString(descResId));
        // No lights, vibration, badge or sound, so posts on this channel stay quiet.
        channel.enableLights(false);
        channel.enableVibration(false);
        channel.setShowBadge(false);
        channel.setSound(null, null);

        getNotificationManager(appContext).createNotificationChannel(channel);
    }

    public static void releaseChannel(Context appContext, String id) {
    }
}
