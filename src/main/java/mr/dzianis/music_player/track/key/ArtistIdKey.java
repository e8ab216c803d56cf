package mr.dzianis.music_player.track.key;

/**
 * Key for an artist by id; the name is only carried for display.
 */
public class ArtistIdKey extends ArtistKey {
    public String name = "";

    @Override
    public String getDisplayName() {
        return this.name;
    }

    public ArtistIdKey(long artistId, String name) {
        this.artistId = artistId;
        this.name = name;
    }

    @Override
    public boolean sameAs(ItemKey key) {
        boolean differs = true;
        if (key == this) {
            return true;
        }
        if (!(key instanceof ArtistIdKey)) {
            return false;
        }
        // Only artistId is compared; names may differ.
        if (((ArtistIdKey) key).artistId == this.artistId) {
            differs = false;
        }
        return !differs;
    }

    @Override
    protected String encodeBody() {
        return String.valueOf(this.artistId) + ',' + this.name;
    }

    @Override
    public ArtistIdKey copy() {
        return new ArtistIdKey(this.artistId, this.name);
    }

    protected static ArtistIdKey parse(String str) {
        // Splitting at the first comma lets the name contain commas: "12,A, B" gives
        // id 12 and name "A, B".
        int comma = str.indexOf(',');
        if (comma > -1) {
            long id = -1;
            try {
                id = Long.parseLong(str.substring(0, comma));
            } catch (NumberFormatException unused) {
            }
            return new ArtistIdKey(id, str.substring(comma + 1));
        }
        return new ArtistIdKey(-1L, "");
    }
}
