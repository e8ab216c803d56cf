package mr.dzianis.music_player.track.key;

/**
 * Key for a genre by id and name (type 4). AlbumTitleKey, the album key (type 2), extends it: album,
 * albumArtist and key are the album's title, album artist and KeyRegistry number, used only there.
 */
public class AlbumKey extends GenreKey {
    public String genreName;
    public String album;
    public String albumArtist;
    public long key = -1;

    @Override
    public String getDisplayName() {
        return this.genreName;
    }

    public AlbumKey(long id, String name) {
        this.genreId = id;
        this.genreName = name;
    }

    @Override
    public boolean sameAs(ItemKey key) {
        boolean equal = true;
        if (key == this) {
            return true;
        }
        // An album key is an AlbumKey too, so the type is checked as well.
        if (!(key instanceof AlbumKey) || key.getType() != getType()) {
            return false;
        }
        AlbumKey otherKey = (AlbumKey) key;
        // Both id and name must match.
        if (otherKey.genreId != this.genreId || !otherKey.genreName.equals(this.genreName)) {
            equal = false;
        }
        return equal;
    }

    @Override
    protected String encodeBody() {
        // The body is "id,name", e.g. "42,Live".
        return String.valueOf(this.genreId) + ',' + this.genreName;
    }

    @Override
    public AlbumKey copy() {
        return new AlbumKey(this.genreId, this.genreName);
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
