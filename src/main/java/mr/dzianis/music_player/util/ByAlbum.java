/*
 * Comparator whose whole ordering, including how ties are settled, comes from
 * TrackSorter.compareAlbum.
 */
package mr.dzianis.music_player.util;

import java.util.Comparator;

import mr.dzianis.music_player.track.Track;

final class ByAlbum implements Comparator<Track> {
    @Override
    public int compare(Track t1, Track t2) {
        // Orders tracks by album through TrackSorter.compareAlbum.
        return TrackSorter.compareAlbum(t1, t2);
    }
}
