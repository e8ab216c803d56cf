package mr.dzianis.music_player.adapter;

import android.content.Context;
import android.widget.ImageView;

/** Image loading that does nothing. */
public class NoImageLoader {

    /** Does nothing apart from reading the application context. */
    public static void loadIconNoop(Context context, int resId) {
        // The returned context is discarded; no provider is initialised, unlike loadCoverIcon.
        context.getApplicationContext();
    }

    /** Does nothing. */
    public static void clearImage(ImageView imageView) { }

    /** Does nothing. */
    public static void clearImageFor(ImageView imageView, long keyPath, String viewTag) { }
}
