package mr.dzianis.music_player.adapter;

import android.content.Context;
import android.view.View;

import mr.dzianis.music_player.App;
import mr.dzianis.music_player.track.Track;

/**
 * Cover-loading facade; all calls are forwarded to the app's cover provider.
 */
public class CoverLoader {

    /** Passes the application context and a resource id to the cover provider. */
    public static void loadCoverIcon(Context context, int resId) {
        // The provider receives the application context, never the caller's Activity.
        Context applicationContext = context.getApplicationContext();
        App.getInstance().getCoverProvider().setPlaceholder(applicationContext, resId);
    }

    /** Loads the cover of {@code track} into {@code view}. */
    public static void loadCoverFor(View view, Track track) {
        App.getInstance().getCoverProvider().load(view, track);
    }

    /** Clears the cover shown in {@code view}. */
    public static void clearCover(View view) {
        // SongAdapter calls this when a holder is recycled, releasing the cover before the holder
        // serves another track.
        App.getInstance().getCoverProvider().cancel(view);
    }
}
