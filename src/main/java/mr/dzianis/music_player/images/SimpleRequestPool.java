package mr.dzianis.music_player.images;

/**
 * Pool of SimpleArtRequest for AlbumArtLoader; create supplies a fresh request when the pool is
 * empty.
 */
class SimpleRequestPool extends ObjectPool<SimpleArtRequest>
{
    final AlbumArtLoader owner;

    SimpleRequestPool(AlbumArtLoader owner, int capacity, int growSize)
    {
        super(capacity, growSize);
        this.owner = owner;
    }

    @Override
    public SimpleArtRequest create()
    {
        return new SimpleArtRequest();
    }
}
