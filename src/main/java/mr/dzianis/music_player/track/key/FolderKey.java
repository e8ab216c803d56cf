package mr.dzianis.music_player.track.key;

/**
 * Base of the folder keys (type 1): a folder path and whether its subfolders' tracks belong to it.
 */
public abstract class FolderKey extends ItemKey {
    public String path;
    public boolean recursive = false;

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public abstract FolderKey copy();
}
