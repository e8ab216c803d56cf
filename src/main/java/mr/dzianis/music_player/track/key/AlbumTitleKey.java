/*
 * An album key of type 2 that compares, encodes and copies by album title and album artist only,
 * while its inherited genre fields stay -1 and empty. copy and parse both go through the
 * constructor, so each rebuilt key takes its numericKey from KeyRegistry again.
 */
package mr.dzianis.music_player.track.key;

/**
 * Key for an album by title and album artist; numericKey is derived from both through KeyRegistry.
 */
public class AlbumTitleKey extends AlbumKey {
    public long numericKey = -1;

    @Override
    public String getDisplayName() {
        return album;
    }

    @Override
    public int getType() {
        return 2;
    }

    public AlbumTitleKey(String album, String albumArtist) {
        super(-1, "");
        this.album = album;
        this.albumArtist = albumArtist;
        // combinedKey receives album first and albumArtist second, so in a fresh registry "Abbey"
        // with "X" yields 100001.
        this.numericKey = KeyRegistry.combinedKey(album, albumArtist);
    }

    @Override // mr.dzianis.music_player.track.key.ItemKey
    public boolean sameAs(ItemKey key) {
        boolean differs = true;
        if (key == this) {
            return true;
        }
        if (!(key instanceof AlbumTitleKey)) {
            return false;
        }
        AlbumTitleKey otherKey = (AlbumTitleKey) key;
        if (otherKey.album.equals(this.album) && otherKey.albumArtist.equals(this.albumArtist)) {
            differs = false;
        }
        return !differs;
    }

    @Override // mr.dzianis.music_player.track.key.ItemKey
    protected String encodeBody() {
        // The title length goes first as one char, so "Abbey" by "X" encodes as char 5 followed by
        // "AbbeyX".
        return ((char) this.album.length()) + this.album + this.albumArtist;
    }

    @Override // mr.dzianis.music_player.track.key.ItemKey
    public AlbumTitleKey copy() {
        return new AlbumTitleKey(this.album, this.albumArtist);
    }

    protected static AlbumTitleKey parse(String str) {
        if (str.length() > 0) {
            short length = (short) str.charAt(0);
            // The body must be longer than its stated length, or an empty key is returned.
            if (str.length() > length) {
                int i = length + 1;
                return new AlbumTitleKey(str.substring(1, i), str.substring(i));
            }
        }
        return new AlbumTitleKey("", "");
    }
}
