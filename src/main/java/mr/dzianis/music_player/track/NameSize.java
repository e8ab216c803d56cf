/*
 * An immutable pair of a name and a long size.
 */
package mr.dzianis.music_player.track;

public class NameSize {
    public final String name;
    public final long size;

    public NameSize(String name, long size) {
        this.name = name;
        this.size = size;
    }
}
