/*
 * Unchecks one music folder in the folders dialog and checks that its song leaves the first
 * playlist in the database. Each song sits in its own subfolder, Rock or Jazz, so one uncheck
 * should remove one track. An explanation dialog comes first and has to be dismissed before the
 * folder list can be used.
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

/** Settings, Music folders: a folder unchecked and applied leaves the library. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MusicFoldersTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uncheckedFolderLeavesTheLibrary() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(new File(music, "Rock"), "Alpha", "Ann", "First Album", 40);
        Host.addSong(new File(music, "Jazz"), "Bravo", "Bob", "Second Album", 30);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.openSettings(activity);
        Host.click(activity, activity.getString(R.string.prfs_title_dirs));
        Host.click(Host.dialog(), activity.getString(R.string.dlg_gotit));
        // The folder entry is matched by the text /Jazz as the dialog lists it.
        Host.click(Host.dialog(), "/Jazz");
        Host.click(Host.dialog(), activity.getString(R.string.dlg_apply));
        assertEquals(1, MusicDatabase.getInstance(activity).getPlaylist(0).tracks.size());
        assertEquals("Alpha", MusicDatabase.getInstance(activity).getPlaylist(0).tracks.get(0).album);
        assertTrue(Host.texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.x_excluded_dirs, 3)));
    }
}
