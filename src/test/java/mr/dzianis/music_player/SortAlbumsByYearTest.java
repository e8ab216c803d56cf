/*
 * Adds two songs by the same artist on different albums and writes a year into each media store
 * row. It then sorts the all-songs list by artist and toggles the year setting. With the setting
 * off, Bravo (Early, 1990) comes before Alpha (Late, 2010); with it on, the newer Alpha leads. The
 * list is read from the activity's current key without reopening it.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

/** The setting "sort albums by year" puts an artist's newer album first in a list sorted by artist. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class SortAlbumsByYearTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void settingOrdersAnArtistsAlbumsByYear() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        song(music, "Alpha", "Late", 2010);
        song(music, "Bravo", "Early", 1990);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, activity.getString(R.string.playlist_all_songs));
        activity.findViewById(R.id.b_menu).performClick();
        Host.click(Host.dialog(), activity.getString(R.string.m_sort));
        Host.click(Host.dialog(), "Artist");
        assertEquals(Arrays.asList("Bravo", "Alpha"), titles(activity));

        Host.openSettings(activity);
        // Clicking the preference toggles it, and the open list is re-sorted.
        Host.click(activity, activity.getString(R.string.prfs_title_sort_year_album));
        assertEquals(Arrays.asList("Alpha", "Bravo"), titles(activity));
    }

    /**
     * Adds the song, then writes the year into its media store row, matched by absolute path in
     * _data.
     */
    private static void song(File dir, String title, String album, int year) throws Exception {
        File file = Host.addSong(dir, title, "Ann", album, 30);
        ContentValues values = new ContentValues();
        values.put("year", year);
        Host.app().getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                "_data=?", new String[]{file.getAbsolutePath()});
    }

    /**
     * Reads each track's album field, which carries the titles passed to song.
     */
    private static java.util.List<String> titles(ActivityMain activity) {
        return activity.currentKey.tracks.stream().map(t -> t.album).collect(Collectors.toList());
    }
}
