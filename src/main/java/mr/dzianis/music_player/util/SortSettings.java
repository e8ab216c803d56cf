/*
 * Keeps sort modes for kinds of list in a static six-slot array that all instances share. The
 * constructor loads the array from the saved sorting string, one char per slot whose code is the
 * mode. Any change writes the whole array back. Item types 1, 3 and 4 and groups 0 and 4 map to
 * slots. User playlists keep their mode on the group key and in the database instead.
 */
package mr.dzianis.music_player.util;

import android.content.Context;

import mr.dzianis.music_player.MusicDatabase;
import mr.dzianis.music_player.track.key.GroupKey;
import mr.dzianis.music_player.track.key.ItemKey;

public class SortSettings implements PositionStore {

    /**
     * Slot order: type 1, type 2, type 3, type 4, group 0, group 4. A saved string shorter than
     * six chars leaves later slots at these defaults.
     */
    private static short[] sortCodes = new short[]{
            0, 20, 2, 1, 0, 6
    };
    private static final int sortCodesLength = sortCodes.length;
    private Context context;

    public SortSettings(Context context) {
        this.context = context;
        String sorting = AppPrefs.getSorting();
        // Each char's numeric code is clamped to 0–9 before it is stored.
        for (int i = 0; i < sorting.length() && i < sortCodesLength; i++) {
            short code = (short) sorting.charAt(i);
            code = (short) Math.max(0, Math.min(code, 9));
            sortCodes[i] = code;
        }
        TrackSorter.sortByDate = AppPrefs.getPrefs().getBoolean("p_sort_year_album", false);
    }

    @Override
    public void setPosition(ItemKey itm, int mode) {
        int index;
        switch (itm.getType()) {
            case 1:
                index = 0;
                break;
            case 2:
                index = 1;
                break;
            case 3:
                index = 2;
                break;
            case 4:
                index = 3;
                break;
            case 0:
                GroupKey group = ((GroupKey) itm);
                long id = group.groupId;
                // A user playlist's mode is set on the key and in the database, then the method
                // returns without touching the preference string.
                if (MusicDatabase.isUserPlaylistId(id)) {
                    group.status = mode;
                    MusicDatabase.getInstance(context).setPlaylistStatus(id, mode);
                    return;
                }
                if (id == 0L) {
                    index = 4;
                    break;
                } else if (id == 4L) {
                    index = 5;
                    break;
                }
                // other group ids are not stored
            default:
                index = -1;
        }
        // Example: codes {0,20,2,1,0,6} are saved as six chars whose codes are those numbers.
        if (index > -1) {
            sortCodes[index] = (short) mode;
            StringBuilder sb = new StringBuilder(sortCodesLength);
            for (short s : sortCodes) {
                sb.append((char) s);
            }
            AppPrefs.setSorting(sb.toString());
        }
    }

    /**
     * Type 2 returns a fixed 20 instead of its slot. Groups other than user playlists, 0 and 4
     * give -1, and any unlisted type gives 0.
     */
    @Override
    public int getPosition(ItemKey itm) {
        int mode = 0;
        int type = itm.getType();
        switch (type) {
            case 4:
                mode = sortCodes[3];
                break;
            case 0:
                GroupKey group = ((GroupKey) itm);
                long id = group.groupId;
                if (MusicDatabase.isUserPlaylistId(id)) {
                    mode = group.status;
                } else if (id == 0L) {
                    mode = sortCodes[4];
                } else if (id == 4L) {
                    mode = sortCodes[5];
                } else {
                    mode = -1;
                }
                break;
            case 3:
                mode = sortCodes[2];
                break;
            case 1:
                mode = sortCodes[0];
                break;
            case 2:
                mode = 20;
                break;
        }
        return mode;
    }

    public int getSortMode(ItemKey itm) {
        return getPosition(itm);
    }

    /**
     * Returns the sort mode for every type except 2, which gives -1.
     */
    @Override
    public int getPlayCount(ItemKey itm) {
        if (itm.getType() != 2) {
            return getPosition(itm);
        }
        return -1;
    }

    /**
     * Re-sorts the item's tracks by the mode getPosition reports for it.
     */
    @Override
    public void resetPosition(ItemKey itm) {
        int mode = getPosition(itm);
        TrackSorter.sort(mode, itm.tracks);
    }
}
