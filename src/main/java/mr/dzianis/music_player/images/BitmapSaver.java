/*
 * Writes a thumbnail to path and returns the bitmap to cache or null. A null bitmap leaves an
 * empty file; zero width or height writes nothing and yields null.
 */
package mr.dzianis.music_player.images;

import android.graphics.Bitmap;

import mr.dzianis.music_player.util.FileUtils;

public class BitmapSaver
{
    public static Bitmap saveBitmap(String path, Bitmap original)
    {
        FileUtils.ensureParentDirs(path);

        if (original == null)
        {
            FileUtils.createEmptyFile(path);
            return null;
        }
        else if (original.getWidth() < 1 || original.getHeight() < 1)
        {
            original = null;
        }
        else
        {
            FileUtils.saveBitmapAuto(path, original);
        }

        return original;
    }
}
