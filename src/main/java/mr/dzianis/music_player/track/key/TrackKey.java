package mr.dzianis.music_player.track.key;

/**
 * Key for an album by title and album artist; numericKey is derived from both through KeyRegistry.
 */
public class TrackKey extends AlbumKey {
    public long numericKey = -1;

    @Override
    public String getDisplayName() {
        return album;
    }

    @Override
    public int getType() {
        return 2;
    }

    public TrackKey(String str, String str2) {
        super(-1, "");
        this.album = str;
        this.albumArtist = str2;
        // Every construction, including copy and parse, registers both names in KeyRegistry.
        this.numericKey = KeyRegistry.combinedKey(str, str2);
    }

    @Override // mr.dzianis.music_player.track.key.ItemKey
    public boolean sameAs(ItemKey key) {
        boolean z = true;
        if (key == this) {
            return true;
        }
        if (!(key instanceof TrackKey)) {
            return false;
        }
        TrackKey otherKey = (TrackKey) key;
        if (otherKey.album.equals(this.album) && otherKey.albumArtist.equals(this.albumArtist)) {
            z = false;
        }
        return !z;
    }

    @Override // mr.dzianis.music_player.track.key.ItemKey
    protected String encodeBody() {
        return ((char) this.album.length()) + this.album + this.albumArtist;
    }

    @Override // mr.dzianis.music_player.track.key.ItemKey
    public TrackKey copy() {
        return new TrackKey(this.album, this.albumArtist);
    }

    protected static TrackKey parse(String str) {
        if (str.length() > 0) {
            short charAt = (short) str.charAt(0);
            // A body shorter than its length prefix yields an empty key.
            if (str.length() > charAt) {
                int i = charAt + 1;
                return new TrackKey(str.substring(1, i), str.substring(i));
            }
        }
        return new TrackKey("", "");
    }
}
