/*
 * Sorts TrackInfo entries by the rank the order map holds for each trackId, smallest first. For
 * example, ranks 5 and 2 give 3, so the second sorts first. Every compared id must be in the map.
 */
package mr.dzianis.music_player;

import java.util.Comparator;
import java.util.HashMap;

class ItemOrderComparator implements Comparator<MusicDatabase.TrackInfo> {
    final MusicDatabase owner;
    final HashMap<Long, Integer> order;

    ItemOrderComparator(MusicDatabase musicDatabase, HashMap<Long, Integer> hashMap) {
        this.owner = musicDatabase;
        this.order = hashMap;
    }

    @Override
    public int compare(MusicDatabase.TrackInfo track1, MusicDatabase.TrackInfo track2) {
        return this.order.get(track1.trackId) - this.order.get(track2.trackId);
    }
}
