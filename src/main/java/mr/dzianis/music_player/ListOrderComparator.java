/*
 * Sorts tracks by the rank the order map holds for each folderId, smallest first. For example,
 * ranks 1 and 4 give -3, so the first track stays first. Every compared id must be present.
 */
package mr.dzianis.music_player;

import java.util.Comparator;
import java.util.HashMap;

import mr.dzianis.music_player.track.Track;

class ListOrderComparator implements Comparator<Track> {
    final MusicDatabase owner;
    final HashMap<Long, Integer> order;

    ListOrderComparator(MusicDatabase musicDatabase, HashMap<Long, Integer> hashMap) {
        this.owner = musicDatabase;
        this.order = hashMap;
    }

    @Override
    public int compare(Track track1, Track track2) {
        return this.order.get(track1.folderId) - this.order.get(track2.folderId);
    }
}
