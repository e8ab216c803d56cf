package mr.dzianis.music_player.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import mr.dzianis.music_player.track.ImageInfo;

/**
 * Bitmap helpers shared by the theme tint and the cover code.
 */
public class BitmapUtils {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** The drawable's own bitmap, or the drawable drawn at its intrinsic size (1 px at least). */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Filtered scale to width x height. The source itself comes back when it already has that
     * size; otherwise it is recycled when recycleSource is set.
     */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height, boolean recycleSource) {
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        if (recycleSource && scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    /** Like the overload above, but always a new mutable bitmap in the given config. */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height, Bitmap.Config config,
            boolean recycleSource) {
        Bitmap scaled = Bitmap.createBitmap(width, height, config);
        new Canvas(scaled).drawBitmap(source, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        if (recycleSource) {
            source.recycle();
        }
        return scaled;
    }

    /** The centre square of source scaled to size x size; null for a null source. */
    public static Bitmap scaleSquare(Bitmap source, int size) {
        if (source == null) {
            return null;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side);
        return scaleBitmap(square, size, size, square != source);
    }

    /**
     * Recycles the bitmap a few seconds from now, so a view or notification still drawing it is
     * done by then.
     */
    public static void recycleLater(Bitmap bitmap) {
        handler.postDelayed(bitmap::recycle, 3000);
    }

    /**
     * Reads only the image header: index is the width, offset the height (-1 when the file is no
     * image, e.g. an empty cache file) and flagged tells a PNG, which may hold transparency.
     */
    public static ImageInfo readImageInfo(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        ImageInfo info = new ImageInfo();
        info.width = options.outWidth;
        info.height = options.outHeight;
        info.png = "image/png".equals(options.outMimeType);
        return info;
    }
}
