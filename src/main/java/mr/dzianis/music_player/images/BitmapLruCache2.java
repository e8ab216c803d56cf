package mr.dzianis.music_player.images;

import android.graphics.Bitmap;

class BitmapLruCache2 extends LruCache<String, Bitmap>
{
    final TrackArtLoaderImpl owner;

    BitmapLruCache2(TrackArtLoaderImpl owner, int maxSize, boolean flag)
    {
        super(maxSize, flag);
        this.owner = owner;
    }

    /**
     * Every removal, eviction or replacement passes the old bitmap to fileCache.recycle.
     */
    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
    {
        super.entryRemoved(evicted, key, oldValue, newValue);
        owner.fileCache.recycle(oldValue);
    }

    @Override
    public int sizeOf(Bitmap bitmap)
    {
        // Size is counted in bytes, so the cache's maxSize is a byte budget.
        return bitmap.getByteCount();
    }
}
