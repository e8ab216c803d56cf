/*
 * Orders tracks by comparing their album strings with TrackSorter.compareNatural.
 */
package mr.dzianis.music_player.util;

import java.util.Comparator;

import mr.dzianis.music_player.track.Track;

final class ByTitle implements Comparator<Track> {
    @Override
    public int compare(Track t1, Track t2) {
        return TrackSorter.compareNatural(t1.album, t2.album);
    }
}
