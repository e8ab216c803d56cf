/*
 * Switches the Folders page from its flat list of full paths to the hierarchy view, using a
 * folder's menu. It then checks that the top level shows a directory named tmp and that opening it
 * lists the temporary folder.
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
import org.robolectric.annotation.Config;

import java.io.File;

/** A folder's menu, Folder structure, Hierarchy: the Folders page browses the folders from the root. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class FolderStructureTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void hierarchyBrowsesFromTheRoot() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(new File(music, "Rock"), "Alpha", "Ann", "First Album", 40);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        Host.click(activity, activity.getString(R.string.tab_folders));
        Host.longClick(activity, music.getAbsolutePath() + "/Rock/");
        Host.click(Host.dialog(), activity.getString(R.string.m_item_folder_structure));
        Host.click(Host.dialog(), activity.getString(R.string.m_item_folder_structure_hierarchy));
        // The test expects JUnit's temporary folder to be created under a top-level directory
        // named tmp.
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("tmp")));
        // The flat path row is gone, so the page switched views rather than adding rows.
        assertFalse(Host.texts(root).contains(music.getAbsolutePath() + "/Rock/"));
        Host.click(activity, "tmp");
        // The next level shows the temporary folder by its own name, one level down per tap.
        assertTrue(Host.waitFor(() -> Host.texts(root).contains(folder.getRoot().getName())));
    }
}
