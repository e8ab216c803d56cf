/*
 * Adds a track in each of two subfolders of Music, opens the Folders tab and checks that both
 * folder paths show, then opens Jazz and checks its track list.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The Folders page lists the music folders; a folder opens its tracks. */
@RunWith(RobolectricTestRunner.class)
public class FoldersPageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void foldersListAndOpen() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(new File(music, "Rock"), "Alpha", "Ann", "First Album", 40);
        Host.addSong(new File(music, "Jazz"), "Charlie", "Bob", "Second Album", 50);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        Host.click(activity, activity.getString(R.string.tab_folders));
        String jazz = music.getAbsolutePath() + "/Jazz/";
        // Rows are full absolute paths ending in a slash; the first one is waited for, so the Rock
        // check can run at once.
        assertTrue(Host.waitFor(() -> Host.texts(root).contains(jazz)));
        assertTrue(Host.texts(root).contains(music.getAbsolutePath() + "/Rock/"));
        // Clicking the path text opens that folder's tracks.
        Host.click(activity, jazz);
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Charlie")));
        // Only rv_tracks is searched for Alpha, so text elsewhere in the window does not count.
        assertFalse(Host.texts(activity.findViewById(R.id.rv_tracks)).contains("Alpha"));
    }
}
