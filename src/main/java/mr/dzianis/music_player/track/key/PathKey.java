package mr.dzianis.music_player.track.key;

import mr.dzianis.music_player.util.FileUtils;

/**
 * Key for a folder path; recursive tells the two lists of the same path apart.
 */
public class PathKey extends FolderKey {

    public PathKey(String path, boolean recursive) {
        this.path = path;
        this.recursive = recursive;
    }

    public boolean sameAs(ItemKey key) {
        boolean equal = true;
        if (key == this) {
            return true;
        }
        if (!(key instanceof PathKey)) {
            return false;
        }
        PathKey pathKey = (PathKey) key;
        // Equal only when both the path and the recursive flag match.
        if (pathKey.recursive != this.recursive || !pathKey.path.equals(this.path)) {
            equal = false;
        }
        return equal;
    }

    public String getDisplayName() {
        return FileUtils.getLastPathSegment(this.path);
    }

    protected String encodeBody() {
        // The body is '1' for a recursive key or '0' otherwise, followed by the path, e.g.
        // "1/music/rock".
        return String.valueOf(this.recursive ? 1 : 0) + this.path;
    }

    public PathKey copy() {
        return new PathKey(this.path, this.recursive);
    }

    protected static PathKey parse(String str) {
        String substring;
        if (str.length() > 0) {
            boolean recursive = false;
            try {
                // Any non-zero digit means recursive; a non-digit leaves it not recursive.
                if (Integer.parseInt(str.substring(0, 1)) != 0) {
                    recursive = true;
                }
            } catch (NumberFormatException unused) {
            }
            // A body holding only the flag gives an empty path.
            if (str.length() > 1) {
                substring = str.substring(1);
            } else {
                substring = "";
            }
            return new PathKey(substring, recursive);
        }
        return new PathKey("", false);
    }
}
