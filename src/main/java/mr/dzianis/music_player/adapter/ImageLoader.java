package mr.dzianis.music_player.adapter;

import android.content.Context;
import android.view.View;

import mr.dzianis.music_player.App;

/**
 * Image-loading facade; all calls are forwarded to the app's image provider.
 */
public class ImageLoader {

    /** Passes the application context and a resource id to the image provider. */
    public static void loadIcon(Context context, int resId) {
        // The provider receives the application context, never the caller's own context, so no
        // Activity is held through this argument.
        Context applicationContext = context.getApplicationContext();
        App.getInstance().getImageProvider().setPlaceholder(applicationContext, resId);
    }

    /** Forwards a load request for the view to the image provider. */
    public static void loadCover(View view, String keyPath, String viewTag) {
        App.getInstance().getImageProvider().load(view, keyPath, viewTag);
    }

    /** Forwards the view to the image provider for clearing. */
    public static void loadPlaceholder(View view) {
        App.getInstance().getImageProvider().cancel(view);
    }
}
