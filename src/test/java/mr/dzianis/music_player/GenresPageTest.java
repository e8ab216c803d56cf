/*
 * Builds two genres in the media store through the content resolver, links the three songs to
 * them, starts the app and opens the Genres tab, then opens Jazz and checks its list. The genre
 * helper writes a genre row and returns its id; the member helper ties a song's media id to a
 * genre.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertFalse;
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

/** The Genres page lists the media store's genres; a genre opens its tracks. */
@RunWith(RobolectricTestRunner.class)
public class GenresPageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void genresListAndOpen() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        // Rock gets Alpha and Bravo and Jazz gets only Charlie, so opening Jazz must leave Alpha
        // out.
        long rock = genre("Rock"), jazz = genre("Jazz");
        member(rock, Host.addSong(music, "Alpha", "Ann", "First Album", 40));
        member(rock, Host.addSong(music, "Bravo", "Ann", "First Album", 30));
        member(jazz, Host.addSong(music, "Charlie", "Bob", "Second Album", 50));
        // Genres and memberships are all written before the service starts, so they are already in
        // the store when the app reads it.
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        Host.click(activity, activity.getString(R.string.tab_genres));
        // Rock is waited for, which shows the genre list has loaded before Jazz is clicked.
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Rock")));
        Host.click(activity, "Jazz");
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Charlie")));
        assertFalse(Host.texts(activity.findViewById(R.id.rv_tracks)).contains("Alpha"));
    }

    private static long genre(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        // insert returns the new row's URI, and ContentUris.parseId takes its trailing number as
        // the genre id.
        return ContentUris.parseId(Host.app().getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, values));
    }

    private static void member(long genre, File song) {
        // The song's media row is found by its _data column, the file's absolute path, so addSong
        // must have written that row first.
        Cursor c = Host.app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{song.getAbsolutePath()}, null);
        c.moveToFirst();
        ContentValues values = new ContentValues();
        // The id is read before close, since a closed cursor can't be read.
        values.put("audio_id", c.getLong(0));
        c.close();
        // The member row links audio_id to the genre through that genre's own members URI on the
        // external volume.
        Host.app().getContentResolver().insert(MediaStore.Audio.Genres.Members.getContentUri("external", genre), values);
    }
}
