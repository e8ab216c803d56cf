package mr.dzianis.music_player.track.key;

import java.util.Collections;
import java.util.List;

import mr.dzianis.music_player.MusicDatabase;
import mr.dzianis.music_player.track.Track;

/**
 * Base of the saved item keys. The serialized form is one type digit followed by the subclass
 * body: 0 playlist (GroupKey), 1 folder (PathKey), 2 album (AlbumTitleKey), 3 artist (ArtistIdKey),
 * 4 genre (AlbumKey). MusicDatabase reads the last four through their bases FolderKey, AlbumKey,
 * ArtistKey and GenreKey.
 */
public abstract class ItemKey {
    public List<Track> tracks = Collections.emptyList();

    public abstract ItemKey copy();

    public abstract String getDisplayName();

    public abstract int getType();

    protected abstract String encodeBody();

    public abstract boolean sameAs(ItemKey key);

    public boolean matchesId(long id) {
        // Only type 0 is cast, so a getType of 0 must mean the key is a GroupKey.
        return isIdType() && ((GroupKey) this).groupId == id;
    }

    /**
     * True when the key is the playlist with this id, e.g. 2, the most played tracks.
     */
    public boolean hasFlag(long id) {
        return matchesId(id);
    }

    public boolean hasOtherType(int type) {
        return getType() != type;
    }

    public boolean isIdType() {
        return getType() == 0;
    }

    public boolean isAlbumKey() {
        return isIdType() && MusicDatabase.isCounterPlaylistId(((GroupKey) this).groupId);
    }

    public boolean isArtistKey() {
        return isIdType() && MusicDatabase.isUserPlaylistId(((GroupKey) this).groupId);
    }

    public static ItemKey createDefault() {
        return new GroupKey();
    }

    public boolean hasType(int type) {
        return getType() == type;
    }

    public boolean isType(int type) {
        return getType() == type;
    }

    public static String serialize(ItemKey key) {
        return String.valueOf(key.getType()) + key.encodeBody();
    }

    public static ItemKey deserialize(String data) {
        if (data != null && !data.isEmpty()) {
            // Only the first character is the type; a non-digit there throws
            // NumberFormatException.
            int type = Integer.parseInt(data.substring(0, 1));
            if (type == 0) {
                return GroupKey.parse(data.substring(1));
            } else if (type == 1) {
                return PathKey.parse(data.substring(1));
            } else if (type == 2) {
                return AlbumTitleKey.parse(data.substring(1));
            } else if (type == 3) {
                return ArtistIdKey.parse(data.substring(1));
            } else if (type == 4) {
                return AlbumKey.parse(data.substring(1));
            }
        }
        // Null, empty or unknown-type data falls back to a group key with id 0.
        return new GroupKey(0);
    }
}
