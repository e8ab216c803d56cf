/*
 * Drops the entry at index 4 from a list of labels and converts indices between the full list and
 * the shortened one. getPosition maps a full-list position down, and mapIndex maps a shortened
 * index back up. The ids chosen by mode are shifted the same way.
 */
package mr.dzianis.music_player.util;

public class IndexRemapper
{

    private CharSequence[] items;
    // extra item index: 4
    private int[] ids;
    private int position;

    public IndexRemapper(CharSequence[] stringsOriginal, int mode, int pos)
    {
        // Expects at least five entries, so that exactly one entry is skipped.
        CharSequence[] strings = new CharSequence[stringsOriginal.length - 1];

        for (int i = 0, j = 0; i < stringsOriginal.length; i++)
            if (i != 4)
                strings[j++] = stringsOriginal[i];

        items = strings;

        switch (mode)
        {
            case 2:
                ids = new int[]{1, 2};
                break;
            case 3:
                ids = new int[]{1, 8};
                break;
            // Mode 1 leaves ids null, and getIds returns that null as is.
            case 1:
                break;
            default:
                ids = new int[]{8};
        }

        if (ids != null)
        {
            for (int i = 0; i < ids.length; i++)
            {
                // Ids past the removed slot move down by one: 8 becomes 7, while 1 and 2 stay.
                if (ids[i] > 4) ids[i]--;
            }
        }

        position = pos;
    }

    public CharSequence[] getItems()
    {
        return items;
    }


    public int[] getIds()
    {
        return ids;
    }


    public int getPosition()
    {
        // Position 6 in the full list is 5 here, and position 4, the removed entry, maps to 3.
        return position >= 4 ? position - 1 : position;
    }

    public int mapIndex(int i)
    {
        // Inverse of getPosition for indices other than the removed one: index 4 here is 5 in the
        // full list.
        return i >= 4 ? i + 1 : i;
    }

}
