/*
 * A Comparator adapter that delegates artist ordering to TrackSorter's static compareByArtist.
 */
package mr.dzianis.music_player.util;

import java.util.Comparator;

import mr.dzianis.music_player.track.Track;

/**
 * Orders tracks by artist through TrackSorter.compareByArtist.
 */
final class ByArtist implements Comparator<Track> {
    @Override
    public int compare(Track t1, Track t2) {
        return TrackSorter.compareByArtist(t1, t2);
    }
}
