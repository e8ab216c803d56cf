/*
 * Orders artist entries alphabetically by name, ignoring case, so names that differ only in case
 * compare as equal.
 */
package mr.dzianis.music_player;

import java.util.Comparator;

import mr.dzianis.music_player.adapter.ArtistEntry;

final class ArtistNameComparator implements Comparator<ArtistEntry> {

    @Override
    public int compare(ArtistEntry artist1, ArtistEntry artist2) {
        return artist1.name.compareToIgnoreCase(artist2.name);
    }

}
