/*
 * Creates playlist Road with one track and opens it so it becomes the current list. Back on the
 * Playlists tab it renames Road to Trip through the long-click menu. The new name must show on
 * screen, in the open list's key and in the database record.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** A playlist's menu: Rename, a new name: the playlists page and the open list show it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class RenamePlaylistTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void renameShowsTheNewName() throws Exception {
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 40);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        MusicDatabase db = MusicDatabase.getInstance(activity);
        long road = db.createPlaylist("Road", Collections.singletonList(db.getPlaylist(0).tracks.get(0)));
        Host.click(activity, activity.getString(R.string.tab_playlists));
        // Opening Road first makes it the current list, so the rename must also update currentKey.
        Host.click(activity, "Road");
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.longClick(activity, "Road");
        Host.click(Host.dialog(), activity.getString(R.string.m_rename));
        // Trip is entered as the new name before Apply.
        Host.type("Trip");
        Host.click(Host.dialog(), activity.getString(R.string.dlg_apply));
        // The new name may appear after the dialog closes, so the test polls for it.
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Trip")));
        assertEquals("Trip", activity.currentKey.getDisplayName());
        // Read back by id, so the new name is stored and not only shown.
        assertEquals("Trip", db.getPlaylist(road).getDisplayName());
    }
}
