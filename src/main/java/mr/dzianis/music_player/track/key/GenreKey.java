package mr.dzianis.music_player.track.key;

/**
 * Base of the genre keys (type 4): the MediaStore id of the genre, -2 for tracks without one.
 */
public abstract class GenreKey extends ItemKey {
    public long genreId = -1;

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public abstract GenreKey copy();
}
