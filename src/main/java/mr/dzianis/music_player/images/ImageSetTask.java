/*
 * Hands a loaded bitmap to its image view on run, or gives the bitmap's cache reference back when
 * the view no longer wants it.
 */
package mr.dzianis.music_player.images;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

import mr.dzianis.music_player.ui.DThImageView;

class ImageSetTask implements Runnable {
    final AlbumArtLoader owner;
    final WeakReference viewRef;
    final int requestId;
    final String key;
    final Bitmap bitmap;

    ImageSetTask(AlbumArtLoader imageLoader, WeakReference viewReference, int requestId, String key, Bitmap bitmap) {
        owner = imageLoader;
        viewRef = viewReference;
        this.requestId = requestId;
        this.key = key;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        DThImageView view = (DThImageView) viewRef.get();
        // The bitmap is shown only if the view still exists, still carries this request id, and
        // the tracker still counts this id and key as current. Otherwise the reference is released
        // under memoryLock.
        if (view == null || view.getRequestId() != requestId || !owner.viewTracker.isCurrent(requestId, key)) {
            synchronized (owner.memoryLock) {
                owner.memoryCache.release(bitmap);
            }
        } else {
            view.setBitmap(bitmap, 444L);
        }
    }
}
