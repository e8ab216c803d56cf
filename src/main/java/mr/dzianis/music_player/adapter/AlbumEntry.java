package mr.dzianis.music_player.adapter;

/**
 * One album row: the album's title, its album artist and its track count. The id is the
 * KeyRegistry number of title and album artist. The track artist and the last argument are not
 * kept.
 */
public class AlbumEntry {
    public final long id;
    public final String title;
    public final String name;
    public final String album;
    public final String artist;
    public int count;

    public AlbumEntry(long id, String title, String trackArtist, String albumArtist, int count, String extra) {
        this.id = id;
        this.title = title;
        this.name = title;
        this.album = title;
        this.artist = albumArtist;
        this.count = count;
    }
}
