package mr.dzianis.music_player.track.key;

/**
 * Key for a track by folder and file name; numericKey is derived from both through KeyRegistry.
 */
public class TrackKey extends ItemKey {
    public String folderName = "";
    public String fileName = "";
    public long numericKey = -1;

    @Override
    public String getDisplayName() {
        return folderName;
    }

    @Override
    public int getType() {
        return 2;
    }

    public TrackKey(String str, String str2) {
        this.folderName = str;
        this.fileName = str2;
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
        if (otherKey.folderName.equals(this.folderName) && otherKey.fileName.equals(this.fileName)) {
            z = false;
        }
        return !z;
    }

    @Override // mr.dzianis.music_player.track.key.ItemKey
    protected String encodeBody() {
        return ((char) this.folderName.length()) + this.folderName + this.fileName;
    }

    @Override // mr.dzianis.music_player.track.key.ItemKey
    public TrackKey copy() {
        return new TrackKey(this.folderName, this.fileName);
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
