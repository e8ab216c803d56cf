/*
 * Returns def unchanged; app and factor do not affect the result.
 */
package mr.dzianis.music_player.images;

import android.content.Context;

public class BitmapCacheConfig
{
    public static int getMaxSize(Context app, int def, float factor)
    {
        return def;
    }
}
