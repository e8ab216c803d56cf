/*
 * Compares two FolderCount entries only by their path strings, so sorting with it puts folders in
 * case-insensitive path order.
 */
package mr.dzianis.music_player;

import java.util.Comparator;

/**
 * Orders folders by path, ignoring case.
 */
final class FolderCountPathComparator
    implements Comparator<MusicDatabase.FolderCount>
{

    FolderCountPathComparator()
    {
    }

    @Override
    public int compare(MusicDatabase.FolderCount foldercount, MusicDatabase.FolderCount foldercount1)
    {
        // Paths that differ only in case compare as equal.
        return foldercount.path.compareToIgnoreCase(foldercount1.path);
    }
}
