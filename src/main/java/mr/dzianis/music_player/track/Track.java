/*
 * Describes one audio file with its metadata and play state, with its folder stored as a
 * StringPool id. The constructor splits the relative path into file name and parent folder and
 * interns the folder. Its flags hold a type code in the low 16 bits and the marked flag in bit 16.
 * equals and the isSame methods compare tracks by folder ids and file name.
 */
package mr.dzianis.music_player.track;

public class Track {
    public final String album;
    public final String artist;
    public final String genre;
    public final long dateAdded;
    public final long dateModified;
    public final long folderId;
    public final long id;
    public final long fileSize;
    public final long duration;
    public final String folder;
    public long albumId;
    public long genreId = -1;
    public String genreName = "";
    public long playCount;
    public long lastModified;
    public long rank;
    private final String fileName;
    private final int folderKey;
    private int flags;
    public long startOffset = -1;
    public String lyrics;
    public int trackNumber = 0;

    public Track() {
        // A placeholder with record id -1, so getPath returns the empty string.
        this(-1, "", "", "", "", 0, -1, -1, 0);
    }

    public String getPath() {
        // A root-level file with a non-negative folderId comes out as "/name".
        return this.folderId > -1 ? getFolder() + '/' + this.fileName : "";
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getFolder() {
        return StringPool.getInstance().getString(this.folderKey);
    }

    public int getTypeCode() {
        return this.flags & 0xffff;
    }

    public boolean isMarked() {
        return (this.flags & 0x10000) != 0;
    }

    public boolean equals(Object obj) {
        boolean equal = true;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Track)) {
            return false;
        }
        Track track = (Track) obj;
        if (this.folderId != track.folderId || this.folderKey != track.folderKey || !this.fileName.equals(track.fileName)) {
            equal = false;
        }
        return equal;
    }

    public Track(long recordId, String relPath, String album, String artist, String genre, long size, long dateAdded, long dateModified, int flags) {
        this.folderId = recordId;
        this.id = recordId;
        this.album = album;
        this.artist = artist;
        this.genre = genre;
        this.fileSize = size;
        this.duration = size;
        this.dateAdded = dateAdded;
        this.dateModified = dateModified;
        this.rank = -1;
        this.lyrics = "";
        // Values of 65535 and up become 0.
        this.flags = flags >= 65535 ? 0 : flags;
        // "rock/a.mp3" gives pos 5, file name "a.mp3" and parent "rock". A path without a slash
        // gives pos 0, an empty parent, folder key -1 and folder "".
        int pos = relPath.lastIndexOf('/') + 1;
        this.fileName = relPath.substring(pos);
        StringPool pool = StringPool.getInstance();
        String parent = "";
        if (pos > 0) {
            parent = relPath.substring(0, pos - 1);
        }
        this.folderKey = pool.intern(parent);
        this.folder = pool.getString(this.folderKey);
    }

    public boolean isSameFile(Track track) {
        return this.folderId == track.folderId && this.dateModified == track.dateModified && this.fileName.equals(track.fileName);
    }

    public boolean isSameFolder(Track other) {
        // Compares the pooled folder id and the file name; folderId and dateModified are not
        // checked.
        return this.folderKey == other.folderKey && this.fileName.equals(other.fileName);
    }

    public void setMarked(boolean marked) {
        if (marked) {
            this.flags |= 0x10000;
        } else {
            // Clears only bit 16 and leaves the type code in the low 16 bits intact.
            this.flags &= ~0x10000;
        }
    }
}
