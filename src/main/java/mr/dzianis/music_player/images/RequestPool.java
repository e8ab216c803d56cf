/*
 * Its create builds a fresh ArtRequest, so acquire never returns null for TrackArtLoaderImpl.
 */
package mr.dzianis.music_player.images;

class RequestPool extends ObjectPool<ArtRequest>
{
    final TrackArtLoaderImpl owner;

    RequestPool(TrackArtLoaderImpl owner, int capacity, int growSize)
    {
        super(capacity, growSize);
        this.owner = owner;
    }

    @Override
    public ArtRequest create()
    {
        return new ArtRequest();
    }
}
