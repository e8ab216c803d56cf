package mr.dzianis.music_player.track.key;

/**
 * Key for an artist by id; the name is only carried for display.
 */
public class TrackIdKey extends ArtistKey {
    public String title = "";

    @Override
    public String getDisplayName() {
        return this.title;
    }

    public TrackIdKey(long artistId, String name) {
        this.artistId = artistId;
        this.title = name;
    }

    @Override
    public boolean sameAs(ItemKey key) {
        boolean z = true;
        if (key == this) {
            return true;
        }
        if (!(key instanceof TrackIdKey)) {
            return false;
        }
        // Only artistId is compared; names may differ.
        if (((TrackIdKey) key).artistId == this.artistId) {
            z = false;
        }
        return !z;
    }

    @Override
    protected String encodeBody() {
        return String.valueOf(this.artistId) + ',' + this.title;
    }

    @Override
    public TrackIdKey copy() {
        return new TrackIdKey(this.artistId, this.title);
    }

    protected static TrackIdKey parse(String str) {
        // 44 is ','. Splitting at the first comma lets the name contain commas: "12,A, B" gives
        // id 12 and name "A, B".
        int indexOf = str.indexOf(44);
        if (indexOf > -1) {
            long j = -1;
            try {
                j = Long.parseLong(str.substring(0, indexOf));
            } catch (NumberFormatException unused) {
            }
            return new TrackIdKey(j, str.substring(indexOf + 1));
        }
        return new TrackIdKey(-1L, "");
    }
}
