/*
 * LRU cache of TrackArtLoaderImpl thumbnails, weighed by bitmap byte count and tied to its owner's
 * bitmapReuser.
 */
package mr.dzianis.music_player.images;

import android.graphics.Bitmap;

class TrackArtLruCache extends LruCache<String, Bitmap>
{
    final TrackArtLoaderImpl owner;

    TrackArtLruCache(TrackArtLoaderImpl owner, int maxSize, boolean evictOrder)
    {
        super(maxSize, evictOrder);
        this.owner = owner;
    }

    /**
     * Every removal, eviction or replacement passes the old bitmap to bitmapReuser.recycle.
     */
    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
    {
        super.entryRemoved(evicted, key, oldValue, newValue);
        owner.bitmapReuser.recycle(oldValue);
    }

    /**
     * Each entry counts as its bitmap's byte count; for example, 100 by 100 at 4 bytes per pixel
     * counts 40,000.
     */
    @Override
    public int sizeOf(Bitmap bitmap)
    {
        return bitmap.getByteCount();
    }
}
