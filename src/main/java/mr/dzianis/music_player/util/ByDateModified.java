/*
 * Orders tracks with the most recently modified first, and tracks with equal dates by album name,
 * ignoring case.
 */
package mr.dzianis.music_player.util;

import java.util.Comparator;

import mr.dzianis.music_player.track.Track;

final class ByDateModified implements Comparator<Track> {
    @Override
    public int compare(Track t1, Track t2) {
        // Dates 200 and 100 give -1, so the newer track sorts first.
        return (t1.dateModified == t2.dateModified)
                ? t1.album.compareToIgnoreCase(t2.album)
                : (t1.dateModified < t2.dateModified) ? 1 : -1;
    }
}
