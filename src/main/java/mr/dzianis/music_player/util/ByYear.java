/*
 * Comparator that orders tracks through TrackSorter.compareYear, the same rule ByGenre uses for
 * ties.
 */
package mr.dzianis.music_player.util;

import java.util.Comparator;

import mr.dzianis.music_player.track.Track;

final class ByYear implements Comparator<Track> {
    @Override
    public int compare(Track t1, Track t2) {
        return TrackSorter.compareYear(t1, t2);
    }
}
