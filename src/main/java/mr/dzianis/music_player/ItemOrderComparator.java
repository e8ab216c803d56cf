package mr.dzianis.music_player;

import java.util.Comparator;
import java.util.HashMap;

class ItemOrderComparator implements Comparator<MusicDatabase.TrackInfo> {
    final MusicDatabase owner;
    final HashMap order;

    ItemOrderComparator(MusicDatabase musicDatabase, HashMap hashMap) {
        this.owner = musicDatabase;
        this.order = hashMap;
    }

    @Override
    public int compare(MusicDatabase.TrackInfo track1, MusicDatabase.TrackInfo track2) {
        // Ascending by the position mapped to each trackId; every compared trackId must be in the
        // map.
        return ((Integer) this.order.get(track1.trackId)).intValue() - ((Integer) this.order.get(track2.trackId)).intValue();
    }
}
