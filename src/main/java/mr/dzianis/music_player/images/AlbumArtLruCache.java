/*
 * Memory cache of album art bitmaps keyed by string and sized in bytes; every bitmap the base
 * cache reports as removed goes to the owner's bitmapReuser.
 */
package mr.dzianis.music_player.images;

import android.graphics.Bitmap;

class AlbumArtLruCache extends LruCache<String, Bitmap> {
    final AlbumArtLoader owner;

    AlbumArtLruCache(AlbumArtLoader imageLoader, int maxSize, boolean evictOrder) {
        super(maxSize, evictOrder);
        owner = imageLoader;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
        // Runs whatever evicted says, so the old bitmap is recycled on each removal reported.
        owner.bitmapReuser.recycle(oldValue);
    }

    @Override
    public int sizeOf(Bitmap value) {
        // Size is counted in bytes, so maxSize is a byte budget.
        return value.getByteCount();
    }
}
