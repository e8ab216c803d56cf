/*
 * Runs on mainHandler's thread and shows the bitmap only if the view exists, still has the
 * request's load id and is still tracked under the same key. Otherwise it hands the bitmap to
 * memoryCache.release under memoryLock.
 */
package mr.dzianis.music_player.images;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

import mr.dzianis.music_player.ui.DThImageView;

class DeliverTask implements Runnable
{
    final Bitmap bitmap;
    final TrackArtLoaderImpl owner;
    final WeakReference viewRef;
    final int viewId;
    final String key;

    DeliverTask(TrackArtLoaderImpl owner, WeakReference viewRef, int viewId, String key, Bitmap bitmap)
    {
        this.owner = owner;
        this.viewRef = viewRef;
        this.viewId = viewId;
        this.key = key;
        this.bitmap = bitmap;
    }

    @Override
    public void run()
    {
        DThImageView view = (DThImageView) viewRef.get();

        boolean shown = false;

        if (view != null && view.getLoadId() == viewId)
        {
            // False once load has retracked the id under another key or cancel or clear has
            // removed it.
            boolean stillBound = owner.viewTracker.hasEntry(viewId, key);

            if (stillBound)
            {
                view.setImage(bitmap, 444L);

                shown = true;
            }
        }

        if (!shown)
        {
            synchronized (owner.memoryLock)
            {
                owner.memoryCache.release(bitmap);
            }
        }
    }
}
