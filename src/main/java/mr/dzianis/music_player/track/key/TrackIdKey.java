package mr.dzianis.music_player.track.key;

/**
 * Key for a single track by id; the title is only carried for display.
 */
public class TrackIdKey extends ItemKey {
    public String title = "";
    public long trackId = -1;

    @Override
    public String getDisplayName() {
        return this.title;
    }

    @Override
    public int getType() {
        return 3;
    }

    public TrackIdKey(long trackId, String name) {
        this.trackId = trackId;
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
        // Only trackId is compared; titles may differ.
        if (((TrackIdKey) key).trackId == this.trackId) {
            z = false;
        }
        return !z;
    }

    @Override
    protected String encodeBody() {
        return String.valueOf(this.trackId) + ',' + this.title;
    }

    @Override
    public TrackIdKey copy() {
        return new TrackIdKey(this.trackId, this.title);
    }

    protected static TrackIdKey parse(String str) {
        // 44 is ','. Splitting at the first comma lets the title contain commas: "12,A, B" gives
        // id 12 and title "A, B".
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
