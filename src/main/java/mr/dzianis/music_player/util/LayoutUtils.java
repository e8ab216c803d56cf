/*
 * Works out and caches a maximum cover size from the screen metrics, and rounds odd values up to
 * even.
 */
package mr.dzianis.music_player.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class LayoutUtils {
    private static int cachedMaxCoverSize = -1;

    public static int getMaxCoverSize(Context context) {
        // A value below 1 means not computed yet; the result does not depend on orientation,
        // because width and height are used symmetrically.
        if (cachedMaxCoverSize < 1) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // For 1080x1920: sqrt(2073600 * 1.4399999) is about 1727, and 1920 * 0.75 is 1440, so
            // the result is 1440.
            cachedMaxCoverSize = (int) Math.min(Math.sqrt(displayMetrics.widthPixels * displayMetrics.heightPixels * 1.4399999f),
                    Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) * 0.75f);
        }
        return cachedMaxCoverSize;
    }

    /**
     * Rounds an odd value up to the next even one.
     *
     * @return Integer.MIN_VALUE -> error
     */
    public static int roundUpToEven(int x) {
        // Negative odd values move toward zero, for example -3 becomes -2.
        return (x % 2 != 0 ? x + 1 : x);
    }
}
