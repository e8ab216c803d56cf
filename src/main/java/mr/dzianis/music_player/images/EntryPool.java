/*
 * Pool that supplies new LruEntry objects through create for the LruCache that owns it.
 */
package mr.dzianis.music_player.images;

class EntryPool extends ObjectPool {
    final LruCache owner;

    EntryPool(LruCache owner, int initialSize, int growBy) {
        super(initialSize, growBy);
        this.owner = owner;
    }

    @Override
    public LruEntry create() {
        return new LruEntry<>();
    }
}
