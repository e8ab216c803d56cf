/*
 * Builds a string key from a parent name's hash code and a folder name's hash code, parent first.
 */
package mr.dzianis.music_player.track;

public class ArtCacheKey {
    public final String key;

    public ArtCacheKey(String folderName, String parentName) {
        this.key = parentName.hashCode() + "/" + folderName.hashCode();
    }
}
