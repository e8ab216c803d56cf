/*
 * Orders NameSize entries by name, ignoring case, so names that differ only in case compare equal.
 */
package mr.dzianis.music_player;

import java.util.Comparator;

import mr.dzianis.music_player.track.NameSize;

final class EntryNameComparator
    implements Comparator<NameSize>
{

    EntryNameComparator()
    {
    }

    @Override
    public int compare(NameSize namesize, NameSize namesize1)
    {
        return namesize.name.compareToIgnoreCase(namesize1.name);
    }
}
