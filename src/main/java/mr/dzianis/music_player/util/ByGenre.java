package mr.dzianis.music_player.util;

import java.util.Comparator;

import mr.dzianis.music_player.track.Track;

final class ByGenre implements Comparator<Track> {
    @Override
    public int compare(Track t1, Track t2) {
        // Orders tracks by genre through TrackSorter.compareGenre.
        return TrackSorter.compareGenre(t1, t2);
    }
}
