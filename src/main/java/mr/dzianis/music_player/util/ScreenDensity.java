/*
 * Caches the display density once init has run. Until then, or when reading the metrics fails
 * (which is logged), getDensity returns 1.
 */
package mr.dzianis.music_player.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen Density
 */

public class ScreenDensity
{

    private static float density = 1;

    public static void init(Context context)
    {
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            density = metrics.density;
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    public static float getDensity()
    {
        return density;
    }

}
