/*
 * Pools SimpleArtRequest objects for an AlbumArtLoader, passing initial size and growth step to
 * ObjectPool.
 */
package mr.dzianis.music_player.images;

class SimpleRequestPool extends ObjectPool<SimpleArtRequest> {
    final AlbumArtLoader owner;

    SimpleRequestPool(AlbumArtLoader imageLoader, int initialSize, int growBy) {
        super(initialSize, growBy);
        owner = imageLoader;
    }

    @Override
    public SimpleArtRequest create() {
        // Each new request starts blank, without a link to the owner loader.
        return new SimpleArtRequest();
    }
}
