package mr.dzianis.music_player.track.key;

import java.util.List;

import mr.dzianis.music_player.track.Track;

/**
 * Key for a playlist identified by groupId; name and status (the playlist's stored sort mode, -1
 * for its own order) are carried along.
 */
public class GroupKey extends ItemKey {
    public long groupId = -1;
    public String groupName = "";
    public int status = -1;

    @Override
    public String getDisplayName() {
        return this.groupName;
    }

    @Override
    public int getType() {
        return 0;
    }

    public GroupKey() {
    }

    public GroupKey(long id) {
        this.groupId = id;
    }

    public GroupKey(long id, String name) {
        this.groupId = id;
        this.groupName = name;
    }

    public GroupKey(long id, String name, List<Track> trackList) {
        this(id, name);
        this.tracks = trackList;
    }

    public GroupKey(long id, String name, int groupStatus) {
        this(id, name);
        this.status = groupStatus;
    }

    @Override
    public boolean sameAs(ItemKey key) {
        if (key == this) {
            return true;
        }
        // Only groupId is compared; name, status and tracks are ignored.
        return (key instanceof GroupKey) && ((GroupKey) key).groupId == this.groupId;
    }

    @Override
    protected String encodeBody() {
        // Id 5, status 2 and name "Jazz, Blues" give "5,2,Jazz, Blues".
        return String.valueOf(this.groupId) + ',' + String.valueOf(this.status) + ',' + this.groupName;
    }

    @Override
    public GroupKey copy() {
        // The copy keeps id, name and status, while tracks stay the empty default.
        return new GroupKey(this.groupId, this.groupName, this.status);
    }

    protected static GroupKey parse(String data) {
        long parsedId = -1;
        int parsedStatus = -1;
        int firstDelim = data.indexOf(',');
        // Only the first two commas split fields, so the name may contain commas.
        int secondDelim = data.indexOf(',', firstDelim + 1);
        // No comma at all gives id -1, an empty name and status -1.
        if (firstDelim <= -1) {
            return new GroupKey(-1, "", -1);
        }
        try {
            // An unparsable id or status falls back to -1.
            parsedId = Long.parseLong(data.substring(0, firstDelim));
        } catch (NumberFormatException ignored) {
        }
        if (secondDelim > -1) {
            try {
                parsedStatus = Integer.parseInt(data.substring(firstDelim + 1, secondDelim));
            } catch (NumberFormatException ignored) {
            }
            return new GroupKey(parsedId, data.substring(secondDelim + 1), parsedStatus);
        }
        // With a single comma only the id is kept; the name stays empty and the status -1.
        return new GroupKey(parsedId);
    }
}
