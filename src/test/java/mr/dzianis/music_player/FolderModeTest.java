/*
 * Puts one track, Bravo, straight in Music and one, Alpha, in its Rock subfolder. For each Music
 * from choice it sets the mode on Music, plays the folder from the same menu, and waits for the
 * service's current list to hold the expected number of tracks.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** A folder's menu, Music from: with subfolders, its Play takes the subfolders' tracks too; this folder only, its own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class FolderModeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void musicFromChoosesTheFolderOrItsSubfolders() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(music, "Bravo", "Bob", "Second Album", 30);
        Host.addSong(new File(music, "Rock"), "Alpha", "Ann", "First Album", 40);
        ServiceMusic service = Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, activity.getString(R.string.tab_folders));
        // Folder rows show the absolute path with a trailing slash, and that is the text
        // long-clicked.
        String path = music.getAbsolutePath() + "/";
        // Index 0 is folder only, which gives only Bravo; index 1 is with subfolders, which adds
        // Alpha from Rock.
        int[] expected = {1, 2};
        for (int mode : new int[]{R.string.rb_music_from_folder, R.string.rb_music_from_subfolder}) {
            Host.longClick(activity, path);
            Host.click(Host.dialog(), activity.getString(R.string.label_list_music_from));
            Host.click(Host.dialog(), activity.getString(mode));
            Host.longClick(activity, path);
            Host.click(Host.dialog(), activity.getString(R.string._play));
            // count is copied into an effectively final local so the lambda below can use it.
            int count = expected[mode == R.string.rb_music_from_folder ? 0 : 1];
            // Playback and the track count are waited for together, as playing starts only after
            // the folder's list is built.
            assertTrue(Host.waitFor(() -> ServiceMusic.isPlaying() && service.getCurrentKey().tracks.size() == count));
        }
    }
}
