package mr.dzianis.music_player.track.key;

/**
 * Key for an album by id and name.
 */
public class AlbumKey extends ItemKey {
    public String albumName;
    public long albumId = -1;

    @Override
    public String getDisplayName() {
        return this.albumName;
    }

    @Override
    public int getType() {
        return 4;
    }

    public AlbumKey(long id, String name) {
        this.albumId = id;
        this.albumName = name;
    }

    @Override
    public boolean sameAs(ItemKey key) {
        boolean z = true;
        if (key == this) {
            return true;
        }
        if (!(key instanceof AlbumKey)) {
            return false;
        }
        AlbumKey otherKey = (AlbumKey) key;
        // Both id and name must match.
        if (otherKey.albumId != this.albumId || !otherKey.albumName.equals(this.albumName)) {
            z = false;
        }
        return z;
    }

    @Override
    protected String encodeBody() {
        // The body is "id,name", e.g. "42,Live".
        return String.valueOf(this.albumId) + ',' + this.albumName;
    }

    @Override
    public AlbumKey copy() {
        return new AlbumKey(this.albumId, this.albumName);
    }

    protected static AlbumKey parse(String data) {
        // Splits at the first comma so the name may contain commas. An unparsable id becomes -1;
        // no comma at all gives an empty key with id -1.
        int index = data.indexOf(',');
        if (index > -1) {
            long parsedId = -1;
            try {
                parsedId = Long.parseLong(data.substring(0, index));
            } catch (NumberFormatException ignored) {
            }
            return new AlbumKey(parsedId, data.substring(index + 1));
        }
        return new AlbumKey(-1L, "");
    }
}
