package mr.dzianis.music_player.track;

/**
 * Built from hashCodes, so different names can give the same key.
 */
public class FolderKey {
    public final String key;

    public FolderKey(String folderName, String parentName) {
        this.key = parentName.hashCode() + "/" + folderName.hashCode();
    }
}
