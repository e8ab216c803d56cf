package mr.dzianis.music_player.adapter;

/**
 * One playlist row: the playlist id, its name, its track count (0 when not known) and its total
 * duration in seconds.
 */
public class PlaylistItem {
    public final long id;
    public final String name;
    public final CharSequence title;
    public final int amount;
    public final long duration;

    public PlaylistItem(long id, String name) {
        this(id, name, 0, 0L);
    }

    public PlaylistItem(long id, String name, int amount, long duration) {
        this.id = id;
        this.name = name;
        this.title = name;
        this.amount = amount;
        this.duration = duration;
    }
}
