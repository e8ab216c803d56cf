/*
 * Checks that a new playlist cannot reuse an existing name. Road is made directly in the database,
 * then the same name is typed in the track menu's New playlist dialog. Apply shows the exists
 * toast, leaves the dialog open, and Road is stored only once.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** A new playlist named as an existing one is refused: a toast, the dialog stays, no second list. */
@RunWith(RobolectricTestRunner.class)
public class DuplicatePlaylistNameTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void existingNameIsRefused() throws Exception {
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 40);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        MusicDatabase db = MusicDatabase.getInstance(activity);
        // An empty Road is enough, since only its name matters for the clash.
        db.createPlaylist("Road", Collections.emptyList());
        Host.click(activity, "First Album");
        // The album's one track must be listed before position 0 is long pressed.
        assertTrue(Host.waitFor(() -> activity.currentKey.tracks.size() == 1));
        activity.onItemLongClick(0);
        Host.click(Host.dialog(), activity.getString(R.string.m_add_to_playlist));
        Host.click(Host.dialog(), activity.getString(R.string.m_new_playlist));
        Host.type("Road");
        Host.click(Host.dialog(), activity.getString(R.string.dlg_apply));
        // A refusal is reported with toast_pl_exists.
        assertEquals(activity.getString(R.string.toast_pl_exists), ShadowToast.getTextOfLatestToast());
        // The name dialog stays on screen so the name can be changed.
        assertTrue(Host.dialog().isShown());
        // Counting Road in the stored names shows no second playlist was made.
        assertEquals(1, Collections.frequency(db.getAllPlaylistNames(false), "Road"));
    }
}
