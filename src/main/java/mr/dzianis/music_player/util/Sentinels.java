package mr.dzianis.music_player.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class Sentinels {

    /**
     * Shared 1x1 ALPHA_8 bitmaps, the smallest size a bitmap can have. The art loaders cache
     * MISSING for keys known to have no art.
     */
    public static final Bitmap MISSING = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);

    public static final Bitmap emptyThumb = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);

    /**
     * Retries only on OutOfMemoryError, up to 7 attempts in total. Any other throwable returns
     * null at once.
     */
    public static Bitmap decode(String filePath, BitmapFactory.Options options) {
        int attempts = 7;
        while (attempts-- > 0) {
            try {
                return BitmapFactory.decodeFile(filePath, options);
            } catch (OutOfMemoryError e) {
                Logger.logMessage("OOM: dfso ---");
                Logger.logException(e);
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }
}
