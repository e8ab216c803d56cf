package mr.dzianis.music_player.track.key;

import java.util.List;

import mr.dzianis.music_player.track.Track;

/**
 * Key for a group identified by groupId; name and level are carried along.
 */
public class GroupKey extends ItemKey {
    public long groupId = -1;
    public String groupName = "";
    public int level = -1;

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

    public GroupKey(long id, String name, int groupLevel) {
        this(id, name);
        this.level = groupLevel;
    }

    @Override
    public boolean sameAs(ItemKey key) {
        if (key == this) {
            return true;
        }
        // Only groupId is compared; name, level and tracks are ignored.
        return (key instanceof GroupKey) && ((GroupKey) key).groupId == this.groupId;
    }

    @Override
    protected String encodeBody() {
        // Id 5, level 2 and name "Jazz, Blues" give "5,2,Jazz, Blues".
        return String.valueOf(this.groupId) + ',' + String.valueOf(this.level) + ',' + this.groupName;
    }

    @Override
    public GroupKey copy() {
        // The copy keeps id, name and level, while tracks stay the empty default.
        return new GroupKey(this.groupId, this.groupName, this.level);
    }

    protected static GroupKey parse(String data) {
        long parsedId = -1;
        int parsedLevel = -1;
        int firstDelim = data.indexOf(',');
        // Only the first two commas split fields, so the name may contain commas.
        int secondDelim = data.indexOf(',', firstDelim + 1);
        // No comma at all gives id -1, an empty name and level -1.
        if (firstDelim <= -1) {
            return new GroupKey(-1, "", -1);
        }
        try {
            // An unparsable id or level falls back to -1.
            parsedId = Long.parseLong(data.substring(0, firstDelim));
        } catch (NumberFormatException ignored) {
        }
        if (secondDelim > -1) {
            try {
                parsedLevel = Integer.parseInt(data.substring(firstDelim + 1, secondDelim));
            } catch (NumberFormatException ignored) {
            }
            return new GroupKey(parsedId, data.substring(secondDelim + 1), parsedLevel);
        }
        // With a single comma only the id is kept; the name stays empty and the level -1.
        return new GroupKey(parsedId);
    }
}
