/*
 * Covers two ways another app can hand the player an audio file. In the first, the song's _id is
 * looked up in MediaStore and ActivityNull receives an ACTION_VIEW intent for the content uri. It
 * must finish and start an activity with a file uri for the same path, and ActivityMain, built
 * with that intent, plays the file. In the second, ActivityMain directly receives a file uri for a
 * copy in Download that was never added through addSong. With the Host.Scanner shadow active, the
 * file must play and then appear in All songs under its file name.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/**
 * Another app opens an audio file's media uri: the file's path goes on to the main screen, which plays it.
 * A file the library lacks is scanned first; then the library shows it and it plays.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenFromOtherAppTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void viewedFilePlays() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(music, "Alpha", "Ann", "First Album", 30);
        File bravo = Host.addSong(music, "Bravo", "Bob", "Second Album", 30);
        Uri media;
        // Selects the row whose _data column equals Bravo's path and reads only _id;
        // try-with-resources closes the cursor.
        try (Cursor row = Host.app().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{bravo.getPath()}, null)) {
            row.moveToFirst();
            // Column 0 is _id, the only column requested, so the uri ends with Bravo's media id.
            media = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row.getLong(0));
        }
        Host.service();

        ActivityNull trampoline = Robolectric.buildActivity(ActivityNull.class,
                new Intent(Intent.ACTION_VIEW, media)).setup().get();
        // ActivityNull only passes the request on, so it is already finishing after setup.
        assertTrue(trampoline.isFinishing());
        Intent forwarded = shadowOf(trampoline).getNextStartedActivity();
        // The forwarded intent carries a file uri for Bravo's path, not the content uri it
        // received.
        assertEquals(Uri.fromFile(bravo), forwarded.getData());
        Robolectric.buildActivity(ActivityMain.class, forwarded).setup();
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        assertEquals(bravo.getPath(), ServiceMusic.getCurrentTrack().getPath());
    }

    @Test
    @Config(shadows = Host.Scanner.class)
    public void fileNotInLibraryIsScannedAndPlays() throws Exception {
        Host.device();
        File alpha = Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 30);
        File bravo = new File(folder.newFolder("Download"), "Bravo.wav");
        // Copying Alpha gives a playable file that is not in the library, under the name
        // Bravo.wav, which the list must show.
        Files.copy(alpha.toPath(), bravo.toPath());
        Host.service();

        // The intent ActivityNull forwards for the file.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(bravo))).setup().get();
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        assertEquals(bravo.getPath(), ServiceMusic.getCurrentTrack().getPath());
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, activity.getString(R.string.playlist_all_songs));
        // Opening All songs afterwards checks that the file was added to the library, not just
        // played.
        assertTrue(Host.texts(activity.findViewById(R.id.rv_tracks)).contains("Bravo.wav"));
    }
}
