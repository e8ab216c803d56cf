/*
 * Loads cover bitmaps synchronously through Glide. Every request skips the disk and memory caches,
 * is sized to a square override, and uses the QualityScale downsampler and the SquareCrop
 * transform. Both loadBitmap overloads end in awaitBitmap, which blocks the calling thread on the
 * request's future and returns null on failure.
 */
package mr.dzianis.music_player.util;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

import mr.dzianis.music_player.util.glide.QualityScale;
import mr.dzianis.music_player.util.glide.SquareCrop;

/**
 * Cover loader
 */

public class CoverLoader
{

    @NonNull public static RequestOptions buildRequestOptions(int size)
    {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .override(size, size)
                .downsample(QualityScale.INSTANCE)
                .transform(SquareCrop.INSTANCE);
        // After lock() the instance can be shared between requests, and changing it further
        // throws, so callers who need a variant must clone it first.
        options.lock();
        return options;
    }

    ///////////////////////////////

    @Nullable public static Bitmap loadBitmap(@NonNull RequestManager manager, @Nullable Object model, int size)
    {
        // A null model returns null at once, before any options are built.
        return model == null ? null : loadBitmap(manager, model, buildRequestOptions(size));
    }

    @Nullable public static Bitmap loadBitmap(@NonNull RequestManager manager, @Nullable Object model,
                                              @NonNull RequestOptions options)
    {
        if (model == null)
            return null;

        RequestBuilder<Bitmap> r = manager
                .asBitmap()
                .apply(options);

        r.load(model);

        return awaitBitmap(r);
    }

    ////////////////////////////////////////////////////////////////////////////

    @Nullable
    private static Bitmap awaitBitmap(@NonNull RequestBuilder<Bitmap> request)
    {
        // Allows up to seven attempts. Only OutOfMemoryError leads to another try, and each one is
        // logged with the override width and the retries left. Any other Throwable, including an
        // interrupted wait or a failed load, ends the loop with null, as does a seventh OOM.
        int retries = 7;
        while (retries-- > 0)
        {
            try {
                return request.submit().get();
            } catch (OutOfMemoryError err) {
                Logger.logMessage("OOM: b r W: " + request.getOverrideWidth() + ", R: " + retries);
                Logger.logException(err);
            } catch (Throwable t) {
                break;
            }
        }
        return null;
    }

}
