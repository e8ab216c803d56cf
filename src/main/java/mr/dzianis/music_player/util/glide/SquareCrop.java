package mr.dzianis.music_player.util.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.load.d.a.e;
import com.bumptech.glide.load.d.a.t;
import com.bumptech.glide.load.g;

import java.security.MessageDigest;

/**
 * Crops to a square no larger than the source's short side or the requested short side.
 */
public class SquareCrop extends e {

    private static final byte[] CROP_KEY = "com.example.music_player.h.glide.my.sc".getBytes(g.a);

    public static final e INSTANCE = new SquareCrop();

    @Override
    protected Bitmap a(com.bumptech.glide.load.b.a.e pool, Bitmap toTransform, int outWidth, int outHeight) {
        // E.g. an 800x600 source requested at 300x400 gives a 300x300 square.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        int outSize = Math.min(outWidth, outHeight);
        size = Math.min(outSize, size);
        return t.a(pool, toTransform, size, size);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SquareCrop;
    }

    @Override
    public int hashCode() {
        return "com.example.music_player.h.glide.my.sc".hashCode();
    }

    @Override
    public void a(MessageDigest messageDigest) {
        messageDigest.update(CROP_KEY);
    }
}
