package mr.dzianis.music_player;

import java.util.Comparator;

import mr.dzianis.music_player.adapter.FolderEntry;

/**
 * Orders folder entries by path, ignoring case, so a folder comes before the folders below it.
 */
final class FolderPathComparator
    implements Comparator<FolderEntry>
{

    FolderPathComparator()
    {
    }

    @Override
    public int compare(FolderEntry foldersentry, FolderEntry foldersentry1)
    {
        return foldersentry.path.compareToIgnoreCase(foldersentry1.path);
    }
}
