/*
 * Checks that a new playlist can be made from a track's menu. The path is long press, Add to
 * playlist, New playlist, the typed name "Road", then Apply. The activity then shows the new
 * playlist, and its only track is the one pressed.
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

import java.io.File;

/** A track's menu: Add to playlist, New playlist, a name: the playlist holds the track. */
@RunWith(RobolectricTestRunner.class)
public class CreatePlaylistTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newPlaylistFromATrack() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(music, "Alpha", "Ann", "First Album", 40);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View root = activity.getWindow().getDecorView();
        Host.click(activity, "First Album");
        // Row 0 must exist before the long press below.
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Alpha")));
        // The album holds a single track, so position 0 is Alpha.
        activity.onItemLongClick(0);
        Host.click(Host.dialog(), activity.getString(R.string.m_add_to_playlist));
        Host.click(Host.dialog(), activity.getString(R.string.m_new_playlist));
        Host.type("Road");
        Host.click(Host.dialog(), activity.getString(R.string.dlg_apply));
        // After Apply, the activity's current list is the new playlist.
        assertEquals("Road", activity.currentKey.getDisplayName());
        // The album field of a Track holds the title given to addSong, here Alpha.
        assertEquals("Alpha", activity.currentKey.tracks.get(0).album);
    }
}
