package mr.dzianis.music_player;

import java.util.Comparator;

import mr.dzianis.music_player.adapter.FolderEntry;

/**
 * Orders folder entries by display name, ignoring case.
 */
final class NameComparator
    implements Comparator<FolderEntry>
{

    NameComparator()
    {
    }

    @Override
    public int compare(FolderEntry foldersentry, FolderEntry foldersentry1)
    {
        return foldersentry.name.compareToIgnoreCase(foldersentry1.name);
    }
}
