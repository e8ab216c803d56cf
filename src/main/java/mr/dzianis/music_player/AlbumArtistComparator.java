/*
 * Sorts album entries; titles are read only when the artists tie, and a null artist or title in
 * either entry throws.
 */
package mr.dzianis.music_player;

import java.util.Comparator;

import mr.dzianis.music_player.adapter.AlbumEntry;

/**
 * Orders by artist, then by title, both ignoring case.
 */
final class AlbumArtistComparator
    implements Comparator<AlbumEntry>
{

    AlbumArtistComparator()
    {
    }

    @Override
    public int compare(AlbumEntry albumentry, AlbumEntry albumentry1)
    {
        // For example, "abba" against "ABBA" gives 0, so the titles decide.
        int i = albumentry.artist.compareToIgnoreCase(albumentry1.artist);
        if (i != 0)
        {
            return i;
        } else
        {
            return albumentry.title.compareToIgnoreCase(albumentry1.title);
        }
    }
}
