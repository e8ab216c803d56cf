package mr.dzianis.music_player.util;

import java.util.Comparator;

import mr.dzianis.music_player.track.Track;

final class ByGenre implements Comparator<Track> {
    @Override
    public int compare(Track t1, Track t2) {
        // Compares the genre name ignoring case, then falls back to year on ties.
        int cmp = t1.genreName.compareToIgnoreCase(t2.genreName);
        return cmp != 0 ? cmp : TrackSorter.compareYear(t1, t2);
    }
}
