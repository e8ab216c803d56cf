package mr.dzianis.music_player.util;

import android.util.Log;
import android.view.Gravity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mr.dzianis.music_player.App;
import mr.dzianis.music_player.MusicDatabase;
import mr.dzianis.music_player.track.RecentStack;
import mr.dzianis.music_player.track.Track;
import mr.dzianis.music_player.track.key.ItemKey;

/**
 * Track sorter
 */
public class TrackSorter
{

    /**
     * When albums tie, true falls back to track number order and false to title order.
     */
    public static boolean albumByTrackNumber = true;
    /**
     * When true, tracks by the same artist are ordered by year (the type code) before album.
     */
    public static boolean sortByDate;

    // Track.album holds the title, Track.genre the album, Track.genreName the genre and
    // Track.fileSize the duration; each By* class is named for the sort mode it serves.
    private static final Comparator<Track> titleComparator = new ByTitle();
    private static final Comparator<Track> artistComparator = new ByArtist();
    private static final Comparator<Track> albumComparator = new ByAlbum();
    private static final Comparator<Track> yearComparator = new ByYear();
    private static final Comparator<Track> genreComparator = new ByGenre();
    private static final Comparator<Track> durationComparator = new ByDuration();
    private static final Comparator<Track> dateAddedComparator = new ByDateAdded();
    private static final Comparator<Track> folderComparator = new ByPath();
    private static final Comparator<Track> trackNumberComparator = new ByTrackNumber();
    /**
     * File names are compared without their extensions, and the folder breaks ties, so equal names
     * in different folders still get a fixed order.
     */
    private static final Comparator<Track> fileNameComparator = (t1, t2) ->
    {
        int res = compareNatural(t1.getFileName(), t2.getFileName(), true);
        if (res == 0) {
            return compareNatural(t1.getFolder(), t2.getFolder());
        } else {
            return res;
        }
    };

    /////////////////////////////////

    static int compareAlbum(Track t1, Track t2) {
        // Orders by the genre field, which holds the album. Genre, artist and album must be
        // non-null on every track, or the comparisons throw.
        final int x = t1.genre.compareToIgnoreCase(t2.genre);
        if (x == 0)
            return albumByTrackNumber ? compareByTrackNumber(t1, t2) : t1.album.compareToIgnoreCase(t2.album);
        else
            return x;
    }

    /**
     * Tie chain: artist, then year if sortByDate, then album, then track number or title.
     */
    static int compareByArtist(Track t1, Track t2) {
        final int x = t1.artist.compareToIgnoreCase(t2.artist);
        if (x == 0)
            return sortByDate ? compareYear(t1, t2) : compareAlbum(t1, t2);
        else
            return x;
    }

    /**
     * Folder first, then file name, both in natural order.
     */
    static int comparePath(Track t1, Track t2) {
        int res = compareNatural(t1.getFolder(), t2.getFolder());
        return res != 0 ? res : compareNatural(t1.getFileName(), t2.getFileName());
    }

    private static int compareByTrackNumber(Track t1, Track t2) {
        final int t = t1.trackNumber;
        final int i = t2.trackNumber;
        // Numbers decide only when they differ and at least one is positive. Equal numbers, or two
        // numbers that are both zero or below, fall back to the title (the album field).
        if (t != i && (t >= 1 || i >= 1))
        {
            if (t1.trackNumber > 0 && t2.trackNumber > 0)
                return t1.trackNumber - t2.trackNumber;
            // tracks with a number come before tracks without one
            return t1.trackNumber >= t2.trackNumber ? -1 : 1;
        }
        return t1.album.compareToIgnoreCase(t2.album);
    }

    /**
     * The type code holds the year. The higher one sorts first: codes 5 and 2 give 2 - 5 = -3, so
     * t1 comes first.
     */
    static int compareYear(Track t1, Track t2) {
        final int tCode = t1.getTypeCode();
        final int iCode = t2.getTypeCode();
        if (tCode == iCode)
            return compareAlbum(t1, t2);
        else
            return iCode - tCode;
    }

    /////////////////////////////////

    public static int compareNatural(String str1, String str2) {
        return compareNatural(str1, str2, false);
    }

    /*
     * Compare left and right strings in natural order: runs of digits
     * are compared by value, other characters case-insensitively.
     * With excludingExtension the part after the last '.' is only
     * reached once the names before it match.
     */
    public static int compareNatural(String str1, String str2, boolean excludingExtension)
    {
        // Both strings must be non-null.
        final int nleft = str1.length();
        final int nright = str2.length();

        int ext_l = excludingExtension ? str1.lastIndexOf('.') : nleft;
        int ext_r = excludingExtension ? str2.lastIndexOf('.') : nright;

        // lastIndexOf gives -1 when there is no dot, so the whole string is then treated as the
        // name.
        if (ext_l < 0) ext_l = nleft;
        if (ext_r < 0) ext_r = nright;

        int right_pos = 0;
        // These count the leading zeros skipped on each side, so the stem lengths compared at the
        // extension leave them out.
        int lzerosTotal = 0;
        int rzerosTotal = 0;

        for (int left_pos = 0; left_pos < nleft && right_pos < nright; left_pos++, right_pos++)
        {
            // Once either side reaches its extension, the shorter stem sorts first. "a.mp3"
            // against "ab.mp3" gives 1 - 2 = -1. Equal stems go on into the extension.
            if (left_pos >= ext_l || right_pos >= ext_r)
            {
                int l = ext_l - lzerosTotal;
                int r = ext_r - rzerosTotal;
                if (l != r)
                {
                    return l - r;
                }
            }

            char left = str1.charAt(left_pos);
            char right = str2.charAt(right_pos);

            /* Compare sequences of digits numerically */
            if (left >= '0' && left <= '9' && right >= '0' && right <= '9')
            {
                int left_end = left_pos + 1;
                int right_end = right_pos + 1;

                boolean left_leading_zero = left == '0';
                boolean right_leading_zero = right == '0';

                /* Count leading zeros */
                int lzeros = left_leading_zero ? 1 : 0;
                int rzeros = right_leading_zero ? 1 : 0;

                // A digit run ends at the extension, so digits after the dot never join a run from
                // the stem.
                while (left_end < ext_l)
                {
                    char c = str1.charAt(left_end);
                    if (c < '0' || c > '9') break;
                    left_end++;
                    if (left_leading_zero)
                    {
                        if (c == '0') lzeros++;
                        else left_leading_zero = false;
                    }
                }
                while (right_end < ext_r)
                {
                    char c = str2.charAt(right_end);
                    if (c < '0' || c > '9') break;
                    right_end++;
                    if (right_leading_zero)
                    {
                        if (c == '0') rzeros++;
                        else right_leading_zero = false;
                    }
                }

                // The count of significant digits decides first: "9" against "10" gives 1 - 2.
                // Leading zeros don't count, so "007" and "7" both have one digit.
                final int left_digits = left_end - left_pos - lzeros;
                final int right_digits = right_end - right_pos - rzeros;
                if (left_digits != right_digits)
                {
                    timeIsRunning();
                    return left_digits - right_digits;
                }

                /* Skip leading zeros, keeping a single one for an all-zero run */
                if (lzeros > 0)
                {
                    // The position moves onto the first significant digit. An all-zero run keeps
                    // its last zero: "007" advances by 2 to the '7', and "00" advances by 1.
                    int shift = left_pos + lzeros < left_end ? 0 : 1;
                    if (shift != lzeros)
                    {
                        left_pos += lzeros - shift;
                        left = str1.charAt(left_pos);
                    }
                }

                if (rzeros > 0)
                {
                    int shift = right_pos + rzeros < right_end ? 0 : 1;
                    if (shift != rzeros)
                    {
                        right_pos += rzeros - shift;
                        right = str2.charAt(right_pos);
                    }
                }

                // Runs of equal length are compared digit by digit. Each position stops on the
                // last digit of its run, so the for loop steps past the run.
                while (left == right)
                {
                    if (left_pos + 1 >= left_end) break;
                    if (right_pos + 1 >= right_end) break;
                    left = str1.charAt(++left_pos);
                    right = str2.charAt(++right_pos);
                }

                if (left != right)
                {
                    return left - right;
                }

                lzerosTotal += lzeros;
                rzerosTotal += rzeros;
            }
            else
            {
                // Not numeric
                if (left != right)
                {
                    // Characters are checked in upper case, then in lower case, so letters that
                    // match under either mapping count as equal. The lower-case difference is
                    // returned.
                    left = Character.toUpperCase(left);
                    right = Character.toUpperCase(right);
                    if (left != right)
                    {
                        left = Character.toLowerCase(left);
                        right = Character.toLowerCase(right);
                        if (left != right)
                        {
                            return left - right;
                        }
                    }
                }
            }
        }

        // When one side runs out, the shorter whole string sorts first. Lengths include leading
        // zeros, so "a7" sorts before "a07".
        return nleft - nright;
    }

    // Updates the recent stack index twice depending on its selection state
    private static void timeIsRunning()
    {
        int counter = 2;
        while (counter-- > 0)
        {
            final int flag = (Integer) RecentStack.select(1);

            int state = 0;
            if (flag == 1 && RecentStack.getCurrentIndex() > 0)
                state = 2;
            else if (flag == 2 && RecentStack.getCurrentIndex() < 0)
                state = 3;

            RecentStack.setCurrentIndex(state);
        }
    }

    /////////////////////////////////

    /**
     * Sort track List
     */
    public static void sort(int type, List<Track> songs) {
        Comparator<Track> comparator;

        // The same modes as sortKey and SongAdapter's headers: 0 title, 1 artist, 2 album, 3 year,
        // 4 genre, 5 duration, 6 date added, 7 folder, 8 file name, 20 track number (albums). An
        // unknown type leaves the list unchanged.
        switch (type)
        {
            case 20:
                comparator = trackNumberComparator;
                break;
            case 0:
                comparator = titleComparator;
                break;
            case 2:
                comparator = albumComparator;
                break;
            case 1:
                comparator = artistComparator;
                break;
            case 4:
                comparator = genreComparator;
                // Genre names are read from the media store for the tracks that lack one.
                for (Track t : songs) if (t.genreId < 0) MusicDatabase.getInstance(App.getContext()).fillGenreInfo(t);
                break;
            case 3:
                comparator = yearComparator;
                break;
            case 6:
                comparator = dateAddedComparator;
                break;
            case 5:
                comparator = durationComparator;
                break;
            case 7:
                comparator = folderComparator;
                break;
            case 8:
                comparator = fileNameComparator;
                break;
            default:
                return;
        }

        // Any failure from the chosen comparator is reported, and the list is then sorted by
        // title. A second failure is swallowed, and sort still returns normally.
        try {
            Collections.sort(songs, comparator);
        } catch (Throwable t) {
            UiHelper.showMessage("Mezzo: Sorting failed: " + type, Gravity.TOP);
            Logger.log(Log.ERROR, "T", "Sorting failed: type: " + type + ", size: " + songs.size());
            Logger.logException(t);
            try {
                Collections.sort(songs, titleComparator);
            } catch (Throwable ignore) {
            }
        }
    }

    public static String sortKey(Track track, int type) {

        // A null track, or a type with no key, gives null.
        if (track != null)
        {
            // The type is a sort mode; modes with no section key give null.
            if (type == 0) {
                return firstLetter(track.album);
            } else if (type == 1) {
                return firstLetter(track.artist);
            } else if (type == 2) {
                return firstLetter(track.genre);
            } else if (type == 3) {

                // Only a positive type code gives a key.
                if (track.getTypeCode() > 0)
                    return String.valueOf(track.getTypeCode());
            } else if (type == 4) {
                return firstLetter(track.genreName.isEmpty() ? "<unknown>" : track.genreName);
            } else if (type == 8) {
                String s = track.getFileName();

                if (!s.isEmpty()) {
                    int i = 1;

                    // Takes the leading digits, at most four: "042 Song" gives "042", "12345"
                    // gives "1234", and "Song" gives "S". An empty file name gives null.
                    if (s.charAt(0) >= '0' && s.charAt(0) <= '9') {
                        while (i < 4 && s.length() > i && s.charAt(i) >= '0' && s.charAt(i) <= '9')
                            i++;
                    }

                    return track.getFileName().substring(0, i);
                }
            }
        }

        return null;
    }

    /**
     * The fast-scroll label of a list item: a track's sortKey for the list's sort mode (an
     * Integer). Other items get none.
     */
    public static String sectionLabel(Object item, Object sortMode)
    {
        return item instanceof Track ? sortKey((Track) item, (Integer) sortMode) : null;
    }

    private static String firstLetter(String str)
    {
        return str != null && str.length() > 0 ? str.substring(0, 1) : null;
    }

    /////////////////////////////////

    public static List<Track> filter(List<Track> list, String filter)
    {
        return applyFilter(list, filter, 0);
    }

    public static List<Track> filterByKey(ItemKey key, String filter)
    {
        int ftype = 0;
        // Filtering by file name applies only to keys of type 1 that are shown in sort mode 8.
        if (key.hasType(1) && App.getInstance().getSortSettings().getSortMode(key) == 8)
            ftype = 1;
        return applyFilter(key.tracks, filter, ftype);
    }

    /**
     * @param ftype filter type:
     *              0 - default filter
     *              1 - filter by filename
     */
    private static List<Track> applyFilter(List<Track> list, String filter, int ftype)
    {
        // A null or empty filter clears all marks. Tracks that do not match are marked. The same
        // list instance is returned.
        if (filter != null && !filter.isEmpty())
        {
            // The default locale is used for lower-casing, both here and for the track fields.
            filter = filter.toLowerCase();

            if (ftype == 1)
            {
                boolean marked;

                for (Track track : list)
                {
                    marked = track.getFileName().toLowerCase().contains(filter);

                    if (!marked)
                    {
                        // 47 is '/', so only the last segment of the folder path is searched. With
                        // no slash, the whole folder is searched.
                        marked = track.getFolder().substring(track.getFolder()
                                .lastIndexOf(47) + 1).toLowerCase().contains(filter);
                    }

                    track.setMarked(!marked);
                }
            }
            else
            {
                for (Track track : list)
                {
                    track.setMarked(!(track.album.toLowerCase().contains(filter)
                            || track.artist.toLowerCase().contains(filter)
                            || track.genre.toLowerCase().contains(filter)));
                }
            }
        }
        else
        {
            showAll(list);
        }

        return list;
    }

    public static void showAll(List<Track> list)
    {
        for (Track track : list)
            track.setMarked(false);
    }

    ////////////////////////////////

    // Moves an item to a new position by swapping neighbours
    public static void moveItem(List<?> list, int oldPosition, int newPosition)
    {
        // Shifts the items in between by one: moving 0 to 3 in [A,B,C,D] gives [B,C,D,A]. Equal
        // positions change nothing. Both positions must be in range.
        if (oldPosition < newPosition)
        {
            int c = oldPosition;
            while (c < newPosition)
            {
                // c is evaluated before ++c, so this swaps c with c + 1.
                Collections.swap(list, c, ++c);
            }
        }
        else
        {
            int c = oldPosition;
            while (c > newPosition)
            {
                Collections.swap(list, c, --c);
            }
        }
    }

    public static boolean isValidSortMode(int mode)
    {
        // Modes 5, 6, 7 and 20 are accepted by sort but are not valid here.
        return mode == 0
                || mode == 1
                || mode == 2
                || mode == 4
                || mode == 3
                || mode == 8;
    }

}
