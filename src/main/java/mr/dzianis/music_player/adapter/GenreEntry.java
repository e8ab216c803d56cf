package mr.dzianis.music_player.adapter;

/**
 * One genre row: the MediaStore genre id (-2 for tracks without a genre), the name and the track
 * count.
 */
public class GenreEntry {
    public final long id;
    public final String name;
    public final int songCount;

    public GenreEntry(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }
}
