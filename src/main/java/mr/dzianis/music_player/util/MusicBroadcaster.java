package mr.dzianis.music_player.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import mr.dzianis.music_player.R;
import mr.dzianis.music_player.ServiceMusic;
import mr.dzianis.music_player.track.Track;

/**
 * Tells the scrobbler app chosen in the settings what plays, by broadcast. Mode 1 is Simple
 * Last.fm Scrobbler; mode 0 sends nothing.
 */
public class MusicBroadcaster {
    public static final String SLS_PACKAGE = "com.adam.aslfms";
    private static final String SLS_ACTION = "com.adam.aslfms.notify.playstatechanged";

    /**
     * Sends the current track with its state (0 started, 2 paused) to the scrobbler of the saved
     * mode. Nothing is sent without a current track.
     */
    public static void init(Context context) {
        if (AppPrefs.getScrobblerMode() != 1) return;
        Track track = ServiceMusic.getCurrentTrack();
        if (track == null) return;
        // Track.album holds the title, genre the album and fileSize the duration in ms.
        Intent intent = new Intent(SLS_ACTION)
                .setPackage(SLS_PACKAGE)
                .putExtra("app-name", context.getString(R.string.app_name))
                .putExtra("app-package", context.getPackageName())
                .putExtra("state", ServiceMusic.isPlaying() ? 0 : 2)
                .putExtra("artist", track.artist)
                .putExtra("album", track.genre)
                .putExtra("track", track.album)
                .putExtra("duration", (int) (track.fileSize / 1000));
        UiHelper.sendBroadcastSafe(context, intent);
    }

    /**
     * True when the package is installed and not disabled.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
