/*
 * Sorts tracks newest first: the larger dateAdded comes earlier, and equal dates fall back to
 * album order, ignoring case.
 */
package mr.dzianis.music_player.util;

import java.util.Comparator;

import mr.dzianis.music_player.track.Track;

final class ByDateAdded implements Comparator<Track> {
    @Override
    public int compare(Track t1, Track t2) {
        return (t1.dateAdded == t2.dateAdded)
                ? t1.album.compareToIgnoreCase(t2.album)
                : (t1.dateAdded < t2.dateAdded) ? 1 : -1;
    }
}
