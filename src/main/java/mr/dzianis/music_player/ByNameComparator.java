/*
 * Orders genre entries alphabetically by name, ignoring case, so "rock" and "Rock" compare as
 * equal and the result depends only on the two entries.
 */
package mr.dzianis.music_player;

import java.util.Comparator;

import mr.dzianis.music_player.adapter.GenreEntry;

class ByNameComparator implements Comparator<GenreEntry> {
    final MusicDatabase owner;

    ByNameComparator(MusicDatabase musicDatabase) {
        this.owner = musicDatabase;
    }

    @Override
    public int compare(GenreEntry entry1, GenreEntry entry2) {
        return entry1.name.compareToIgnoreCase(entry2.name);
    }
}
