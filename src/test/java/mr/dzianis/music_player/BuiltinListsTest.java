/*
 * Builds two tracks of one album, one with its file date pushed 30 days back. It checks that All
 * songs lists both and Recently added lists only the fresh one.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** All songs lists the library; Recently added only what came in the last 14 days. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class BuiltinListsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void allSongsAndRecentlyAdded() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        File fresh = Host.addSong(music, "Fresh", "Ann", "First Album", 40);
        File old = new File(music, "Old.wav");
        // Old is a byte copy of Fresh's file, so it differs only in name, registered tags and
        // modification time.
        Files.copy(fresh.toPath(), old.toPath());
        // 30 days in ms is 30 * 86400 * 1000 = 2,592,000,000, past the 14-day window; the L keeps
        // the product in long, as it exceeds the int range.
        old.setLastModified(System.currentTimeMillis() - 30L * 86400 * 1000);
        Host.register(old, "Old", "Ann", "First Album", 40000);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, activity.getString(R.string.playlist_all_songs));
        assertEquals(2, activity.currentKey.tracks.size());
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, activity.getString(R.string.playlist_recently_added));
        assertEquals(1, activity.currentKey.tracks.size());
        assertEquals("Fresh", activity.currentKey.tracks.get(0).album);
    }
}
