/*
 * Orders playlist items so the one with id 1 comes before the others; all other pairs are ranked
 * by TrackSorter.compareNatural on their names.
 */
package mr.dzianis.music_player;

import java.util.Comparator;

import mr.dzianis.music_player.adapter.PlaylistItem;
import mr.dzianis.music_player.util.TrackSorter;

final class PlaylistComparator implements Comparator<PlaylistItem> {

    @Override
    public int compare(PlaylistItem playlist1, PlaylistItem playlist2) {
        if (playlist1.id == 1L) {
            return -1;
        }
        if (playlist2.id == 1L)
            return 1;
        return TrackSorter.compareNatural(playlist1.name, playlist2.name);
    }

}
