package mr.dzianis.music_player.util;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import c.b.a.f.h;
import c.b.a.k;
import c.b.a.m;

import mr.dzianis.music_player.util.glide.QualityScale;
import mr.dzianis.music_player.util.glide.SquareCrop;

/**
 * Cover loader
 */

public class CoverLoader
{

    @NonNull public static h buildRequestOptions(int size)
    {
        // Every request asks for a square of size by size.
        h options = new h()
                .a(com.bumptech.glide.load.b.s.b)
                .a(true)
                .a(size, size)
                .a(QualityScale.INSTANCE)
                .a(SquareCrop.INSTANCE);
        options.A();
        return options;
    }

    ///////////////////////////////

    @Nullable public static Bitmap loadBitmap(@NonNull m manager, @Nullable Object model, int size)
    {
        // A null model returns null before any options are built.
        return model == null ? null : loadBitmap(manager, model, buildRequestOptions(size));
    }

    @Nullable public static Bitmap loadBitmap(@NonNull m manager, @Nullable Object model,
                                              @NonNull h options)
    {
        if (model == null)
            return null;

        k<Bitmap> r = manager
                .a()
                .a(options);

        r.a(model);

        return awaitBitmap(r);
    }

    ////////////////////////////////////////////////////////////////////////////

    @Nullable
    private static Bitmap awaitBitmap(@NonNull k<Bitmap> request)
    {
        // Blocks the calling thread on get(). Only OutOfMemoryError is retried, for at most seven
        // attempts. Any other failure, or running out of retries, returns null.
        int retries = 7;
        while (retries-- > 0)
        {
            try {
                return request.B().get();
            } catch (OutOfMemoryError err) {
                Logger.logMessage("OOM: b r W: " + request.k() + ", R: " + retries);
                Logger.logException(err);
            } catch (Throwable t) {
                break;
            }
        }
        return null;
    }

}
