package mr.dzianis.music_player.common.search;

/**
 * Web search text for a track: the two parts (artist and album or title) joined by a space.
 */
public class SearchQuery {

    public static String build(String artist, String name) {
        return artist + " " + name;
    }
}
