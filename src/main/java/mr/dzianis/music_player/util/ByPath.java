/*
 * Comparator whose ordering comes entirely from TrackSorter.comparePath, applied to the two
 * tracks.
 */
package mr.dzianis.music_player.util;

import java.util.Comparator;

import mr.dzianis.music_player.track.Track;

final class ByPath implements Comparator<Track> {
    @Override
    public int compare(Track t1, Track t2) {
        return TrackSorter.comparePath(t1, t2);
    }
}
