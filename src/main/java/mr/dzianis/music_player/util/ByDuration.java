package mr.dzianis.music_player.util;

import java.util.Comparator;

import mr.dzianis.music_player.track.Track;

final class ByDuration implements Comparator<Track> {
    @Override
    public int compare(Track t1, Track t2) {
        // Ascending by fileSize (the duration). Ties fall back to album, ignoring case.
        return (t1.fileSize == t2.fileSize)
                ? t1.album.compareToIgnoreCase(t2.album)
                : (t1.fileSize > t2.fileSize) ? 1 : -1;
    }
}
