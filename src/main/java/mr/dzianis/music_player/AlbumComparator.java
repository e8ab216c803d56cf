/*
 * Orders album entries alphabetically by title, ignoring case, so titles that differ only in case
 * compare equal.
 */
package mr.dzianis.music_player;

import java.util.Comparator;

import mr.dzianis.music_player.adapter.AlbumEntry;

final class AlbumComparator
    implements Comparator<AlbumEntry>
{

    AlbumComparator()
    {
    }

    @Override
    public int compare(AlbumEntry albumentry, AlbumEntry albumentry1)
    {
        return albumentry.title.compareToIgnoreCase(albumentry1.title);
    }
}
