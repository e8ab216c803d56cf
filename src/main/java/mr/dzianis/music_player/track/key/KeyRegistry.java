/*
 * Assigns process-wide ids to names in two static tables and packs two ids into one long. Each
 * table numbers new names from 1 in the order they are first seen. It also compares track lists.
 */
package mr.dzianis.music_player.track.key;

import java.util.HashMap;
import java.util.List;

import mr.dzianis.music_player.track.Track;

public class KeyRegistry {
    private static HashMap<String, Integer> artistIds = new HashMap();
    private static HashMap<String, Integer> albumIds = new HashMap();

    private static int artistIdOf(String name) {
        Integer value = (Integer) artistIds.get(name);
        if (value == null) {
            value = artistIds.size() + 1;
            artistIds.put(name, value);
        }
        return value;
    }

    private static int albumIdOf(String name) {
        Integer value = (Integer) albumIds.get(name);
        if (value == null) {
            value = albumIds.size() + 1;
            albumIds.put(name, value);
        }
        return value;
    }

    public static long combinedKey(String artist, String album) {
        // The first name's id is scaled by 100000, so ids 2 and 7 give 200007.
        return artistIdOf(artist) * 100000L + albumIdOf(album);
    }

    public static boolean sameTracks(List<Track> a, List<Track> b) {
        if (a.size() != b.size()) {
            return false;
        }
        // The lists must match in length, and each pair at the same position must pass isSameFile.
        for (int i = a.size() - 1; i >= 0; i--) {
            if (!a.get(i).isSameFile((Track) b.get(i))) {
                return false;
            }
        }
        return true;
    }
}
