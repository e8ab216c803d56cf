/*
 * Unchecks the Jazz folder in the music folders dialog, reached from that folder's menu, and
 * checks that the Folders page then lists Rock but not Jazz.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** A folder's menu, Music folders: the folders dialog opens; its folder unchecked there leaves the Folders page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class FolderSettingsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void folderMenuOpensTheMusicFolders() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(new File(music, "Rock"), "Alpha", "Ann", "First Album", 40);
        Host.addSong(new File(music, "Jazz"), "Bravo", "Bob", "Second Album", 30);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, activity.getString(R.string.tab_folders));
        // The long click uses the folder's full path with a trailing slash, as rows show it.
        Host.longClick(activity, music.getAbsolutePath() + "/Jazz/");
        Host.click(Host.dialog(), activity.getString(R.string.prfs_title_dirs));
        // An info dialog comes first and is dismissed with its dlg_gotit button before the folders
        // list can be used.
        Host.click(Host.dialog(), activity.getString(R.string.dlg_gotit));
        Host.click(Host.dialog(), "/Jazz");
        // Apply confirms the unchecked folder.
        Host.click(Host.dialog(), activity.getString(R.string.dlg_apply));
        // Rock is waited for first, so the Jazz check runs on the reloaded page and not on the one
        // from before Apply.
        assertTrue(Host.waitFor(() -> Host.find(activity.getWindow().getDecorView(), music.getAbsolutePath() + "/Rock/") != null));
        assertEquals(null, Host.find(activity.getWindow().getDecorView(), music.getAbsolutePath() + "/Jazz/"));
    }
}
