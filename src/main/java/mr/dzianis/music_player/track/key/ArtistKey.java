package mr.dzianis.music_player.track.key;

/**
 * Base of the artist keys (type 3): the MediaStore id of the artist.
 */
public abstract class ArtistKey extends ItemKey {
    public long artistId = -1;

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public abstract ArtistKey copy();
}
