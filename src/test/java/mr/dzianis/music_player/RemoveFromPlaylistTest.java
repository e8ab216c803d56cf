/*
 * Creates playlist Road from both songs and opens it. Alpha is selected by a long click, and the
 * dialog that opens is cancelled. Remove is then chosen from the action button's menu. The
 * database, the open list and the adapter must all reflect the removal: one track left, Bravo, and
 * no selection.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** In an open playlist: a track selected, the action button, Remove: the track leaves the playlist. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class RemoveFromPlaylistTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void removeTakesTheSelectedTrackOut() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(music, "Alpha", "Ann", "First Album", 40);
        Host.addSong(music, "Bravo", "Ann", "First Album", 30);
        Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        MusicDatabase db = MusicDatabase.getInstance(activity);
        // The returned id is used to read the stored playlist back after the removal.
        long road = db.createPlaylist("Road", db.getPlaylist(0).tracks);
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, "Road");
        Host.longClick(activity.findViewById(R.id.rv_tracks), "Alpha");
        // Cancelling the dialog the long click opened leaves Alpha selected for the action button.
        ShadowDialog.getLatestDialog().cancel();
        activity.findViewById(R.id.b_action).performClick();
        Host.click(Host.dialog(), activity.getString(R.string.m_remove));
        // Read back from the database, so the removal is stored and not only shown.
        assertEquals(1, db.getPlaylist(road).tracks.size());
        assertEquals("Bravo", db.getPlaylist(road).tracks.get(0).album);
        assertEquals(1, activity.currentKey.tracks.size());
        // The selection count drops to 0 once the selected track is gone.
        assertEquals(0, activity.tracksAdapter.getSelectedCount());
    }
}
