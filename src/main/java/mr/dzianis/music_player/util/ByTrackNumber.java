/*
 * Ascending by trackNumber; for example, 3 against 5 gives -2, so track 3 sorts first.
 */
package mr.dzianis.music_player.util;

import java.util.Comparator;

import mr.dzianis.music_player.track.Track;

final class ByTrackNumber implements Comparator<Track> {
    @Override
    public int compare(Track t1, Track t2) {
        return t1.trackNumber - t2.trackNumber;
    }
}
