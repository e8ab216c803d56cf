package mr.dzianis.music_player.adapter;

/**
 * One folder row: its path, the name shown in the hierarchy view, the label searched in the flat
 * view and the track count. The path also keys the row.
 */
public class FolderEntry {
    public final int id;
    public final String path;
    public final String name;
    public final String label;
    public final String key;
    public int count;

    public FolderEntry(int id, String path, String name, String label, int count) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.label = label;
        this.key = path;
        this.count = count;
    }
}
