package mr.dzianis.music_player.adapter;

/**
 * One artist row: the MediaStore artist id, the name and the track count. The album count
 * argument is not kept.
 */
public class ArtistEntry {
    public final long id;
    public final String name;
    public int count;

    public ArtistEntry(long id, String name, int albumCount, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }
}
