package mr.dzianis.music_player;

import java.util.Comparator;
import java.util.HashMap;

import mr.dzianis.music_player.track.Track;

class ListOrderComparator implements Comparator<Track> {
    final MusicDatabase owner;
    final HashMap order;

    ListOrderComparator(MusicDatabase musicDatabase, HashMap hashMap) {
        this.owner = musicDatabase;
        this.order = hashMap;
    }

    @Override
    public int compare(Track track1, Track track2) {
        // Ascending by the position mapped to each folderId; a folderId missing from the map fails
        // on unboxing.
        return ((Integer) this.order.get(track1.folderId)).intValue() - ((Integer) this.order.get(track2.folderId)).intValue();
    }
}
