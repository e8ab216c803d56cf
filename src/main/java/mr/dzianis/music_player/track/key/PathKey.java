package mr.dzianis.music_player.track.key;

import mr.dzianis.music_player.util.FileUtils;

/**
 * Key for a file or folder path; isFolder tells the two apart for the same path.
 */
public class PathKey extends ItemKey {
    public String path;
    public boolean isFolder = false;

    public PathKey(String str, boolean flag) {
        this.path = str;
        this.isFolder = flag;
    }

    public boolean sameAs(ItemKey key) {
        boolean z = true;
        if (key == this) {
            return true;
        }
        if (!(key instanceof PathKey)) {
            return false;
        }
        PathKey pathKey = (PathKey) key;
        // Equal only when both the path and the folder flag match.
        if (pathKey.isFolder != this.isFolder || !pathKey.path.equals(this.path)) {
            z = false;
        }
        return z;
    }

    public String getDisplayName() {
        return FileUtils.getLastPathSegment(this.path);
    }

    public int getType() {
        return 1;
    }

    protected String encodeBody() {
        // The body is '1' for a folder or '0' for a file, followed by the path, e.g.
        // "1/music/rock".
        return String.valueOf(this.isFolder ? 1 : 0) + this.path;
    }

    public PathKey copy() {
        return new PathKey(this.path, this.isFolder);
    }

    protected static PathKey parse(String str) {
        String substring;
        if (str.length() > 0) {
            boolean z = false;
            try {
                // Any non-zero digit means folder; a non-digit leaves it a file.
                if (Integer.parseInt(str.substring(0, 1)) != 0) {
                    z = true;
                }
            } catch (NumberFormatException unused) {
            }
            // A body holding only the flag gives an empty path.
            if (str.length() > 1) {
                substring = str.substring(1);
            } else {
                substring = "";
            }
            return new PathKey(substring, z);
        }
        return new PathKey("", false);
    }
}
