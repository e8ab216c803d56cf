/*
 * Glide transformation that center-crops to a square. The side is the smaller of the source's
 * shorter side and the requested shorter side. All instances compare equal and share one hash and
 * one disk cache key, so Glide's caches treat them as the same transformation.
 */
package mr.dzianis.music_player.util.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class SquareCrop extends BitmapTransformation {

    private static final byte[] CROP_KEY = "com.example.music_player.h.glide.my.sc".getBytes(Key.CHARSET);

    public static final BitmapTransformation INSTANCE = new SquareCrop();

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // Example: a source of 800×600 with a request of 300×500 gives min(300, 600) = 300, so a
        // centered 300×300 crop.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int outSize = Math.min(outWidth, outHeight);
        size = Math.min(outSize, size);
        return TransformationUtils.centerCrop(pool, toTransform, size, size);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SquareCrop;
    }

    @Override
    public int hashCode() {
        // Hashes the same text that CROP_KEY encodes, so hashCode agrees with the equals rule that
        // any SquareCrop is equal.
        return "com.example.music_player.h.glide.my.sc".hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(CROP_KEY);
    }
}
