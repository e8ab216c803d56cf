/*
 * Decodes image files into bitmaps while reusing old ones. decodeFile reads the image header and
 * picks ARGB_8888 for PNG or RGB_565 otherwise. decodeWithPool then takes a pooled bitmap of that
 * config as the decode target, with one pool per config. Both pools are guarded by the lock passed
 * in, or by a private object when it is null. recycle keeps a bitmap for reuse only when it is
 * size by size and its pool holds fewer than maxPooled; any other bitmap is recycled for good.
 */
package mr.dzianis.music_player.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import mr.dzianis.music_player.track.ImageInfo;
import mr.dzianis.music_player.util.BitmapUtils;
import mr.dzianis.music_player.util.Sentinels;

public class BitmapReuser {
    private ObjectPool<Bitmap> largePool = new ObjectPool<>(5, 2);
    private  ObjectPool<Bitmap> smallPool = new ObjectPool<>(10, 3);
    private int size, maxPooled;
    private final Object lock;

    public BitmapReuser(int size, int maxPooled, Object lock) {
        this.size = size;
        this.maxPooled = maxPooled;
        this.lock = lock == null ? new Object() : lock;
    }

    public Bitmap decodeFile(File file, String path) {
        ImageInfo info = BitmapUtils.readImageInfo(file);
        // Only when the header reports both sides as 1 pixel or less is the file skipped, giving
        // null.
        if (info.width > 1 || info.height > 1) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = info.png ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
            return decodeWithPool(path, options);
        }
        return null;
    }

    private Bitmap decodeWithPool(String path, BitmapFactory.Options options) {
        // The decoder can write into a reused inBitmap only if the result is mutable; RGB_565
        // requests draw from smallPool.
        options.inMutable = true;
        boolean low = options.inPreferredConfig == Bitmap.Config.RGB_565;
        ObjectPool<Bitmap> pool = low ? smallPool : largePool;
        synchronized (lock) {
            options.inBitmap = pool.acquire();
        }

        Bitmap bitmap = Sentinels.decode(path, options);
        // A failed decode into a reused target hands that target to recycle and retries once
        // without one. A failed decode with no target returns null.
        if (bitmap == null) {
            Bitmap old = options.inBitmap;
            if (old != null) {
                recycle(old);
                options.inBitmap = null;
                bitmap = Sentinels.decode(path, options);
            }
        } else {
            Bitmap old = options.inBitmap;
            // When the decoder returned a new bitmap rather than filling the pooled one, the
            // unused pooled bitmap goes back through recycle.
            if (bitmap != old) {
                if (old != null) {
                    recycle(old);
                    options.inBitmap = null;
                }
            }
        }
        return bitmap;
    }

    public void recycle(Bitmap bitmap) {
        boolean destroy = true;
        // only square bitmaps of the pooled size are kept for reuse
        if (bitmap.getWidth() == size && bitmap.getHeight() == size) {
            boolean low = bitmap.getConfig() == Bitmap.Config.RGB_565;
            ObjectPool<Bitmap> pool = low ? smallPool : largePool;
            synchronized (lock) {
                if (pool.size() < maxPooled) {
                    destroy = false;
                    pool.release(bitmap);
                }
            }
        }
        if (destroy) {
            bitmap.recycle();
        }
    }
}
