package mr.dzianis.music_player.images;

/**
 * Supplies fresh SimpleArtRequest objects; owner is stored but not read here.
 */
class ValuePool extends ObjectPool<SimpleArtRequest> {
    final AlbumArtLoader owner;

    ValuePool(AlbumArtLoader imageLoader, int initialSize, int growBy) {
        super(initialSize, growBy);
        owner = imageLoader;
    }

    @Override
    public SimpleArtRequest create() {
        return new SimpleArtRequest();
    }
}
