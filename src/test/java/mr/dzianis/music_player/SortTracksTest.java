/*
 * Builds three songs with distinct artists, years and genres in the media store, opens the
 * all-songs list and picks sort orders from its menu, comparing the resulting order of titles.
 * song writes a year into the song's row and returns its _id. genre uses that _id to make the song
 * a member of a newly inserted genre. The last step leaves and reopens the list to show that the
 * Artist order is remembered.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Sort options: the list shows the picked order, and the order is kept for the next opening. */
@RunWith(RobolectricTestRunner.class)
public class SortTracksTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pickedSortOrderIsShownAndKept() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        song(music, "Alpha", "Zed", "Mike", 1990);
        genre("Rock", song(music, "Bravo", "Ann", "Zulu", 2000));
        genre("Jazz", song(music, "Charlie", "Bob", "Lima", 2010));
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, activity.getString(R.string.playlist_all_songs));
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Alpha")));
        // The default order is Alpha, Bravo, Charlie.
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie"), titles(activity));

        activity.findViewById(R.id.b_menu).performClick();
        Host.click(Host.dialog(), activity.getString(R.string.m_sort));
        Host.click(Host.dialog(), "Year");
        // Year sorts newest first: Charlie 2010, Bravo 2000, Alpha 1990.
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), titles(activity));

        // Genre orders by the media store's genre and shows each genre as a group header; a track
        // without one goes first, under "<unknown>" as on the Genres page.
        activity.findViewById(R.id.b_menu).performClick();
        Host.click(Host.dialog(), activity.getString(R.string.m_sort));
        Host.click(Host.dialog(), "Genre");
        // Alpha has no genre and leads, then Jazz (Charlie) comes before Rock (Bravo).
        assertEquals(Arrays.asList("Alpha", "Charlie", "Bravo"), titles(activity));
        // Idling lets the list bind its group headers before their texts are read.
        Host.idle();
        assertTrue(Host.texts(activity.findViewById(R.id.rv_tracks)).containsAll(Arrays.asList("<unknown>", "Jazz")));

        activity.findViewById(R.id.b_menu).performClick();
        Host.click(Host.dialog(), activity.getString(R.string.m_sort));
        Host.click(Host.dialog(), "Artist");
        // Artist order runs Ann (Bravo), Bob (Charlie), Zed (Alpha).
        assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), titles(activity));

        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, activity.getString(R.string.playlist_all_songs));
        Host.idle();
        // The reopened list keeps the Artist order.
        assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), titles(activity));
    }

    /**
     * The update and the lookup both match the row by the file's absolute path; the returned _id
     * is what genre membership refers to as audio_id.
     */
    private static long song(File dir, String title, String artist, String album, int year) throws Exception {
        File file = Host.addSong(dir, title, artist, album, 30);
        ContentValues values = new ContentValues();
        values.put("year", year);
        Host.app().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                "_data=?", new String[]{file.getAbsolutePath()});
        Cursor c = Host.app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{file.getAbsolutePath()}, null);
        c.moveToFirst();
        long id = c.getLong(0);
        c.close();
        return id;
    }

    /** Puts the song into a new genre of that name in the media store. */
    private static void genre(String name, long song) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // The new genre's id is parsed from the end of the Uri the insert returns.
        long id = ContentUris.parseId(Host.app().getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values));
        values.clear();
        values.put("audio_id", song);
        // A row under that genre's members Uri ties it to the song through audio_id.
        Host.app().getContentResolver().insert(MediaStore.Audio.Genres.Members.getContentUri("external", id), values);
    }

    private static List<String> titles(ActivityMain activity) {
        // Reads each track's album field, which carries the titles passed to song.
        return activity.currentKey.tracks.stream().map(t -> t.album).collect(Collectors.toList());
    }
}
