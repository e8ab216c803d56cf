/*
 * Puts three songs in two folders (Rock holds Alpha and Bravo, Jazz holds Charlie), opens All
 * songs and drives the track menu, then the now-playing menu, in one run. Each step relies on the
 * state the previous one left: Bravo playing from the all-songs list, the Jazz folder open, and
 * the panel's track being the one that is edited and then deleted.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import mr.dzianis.music_player.ui.slidinguppanel.SlidingUpPanelLayout.PanelState;

/**
 * A track's menu: share the track (a tap then plays), play the list from that track, go to the
 * track's folder. The playing track's menu (a long-press on the now-playing title or cover) in the
 * open panel: open the current list (the panel closes on it), edit its tags (the panel shows them),
 * delete it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Scanner.class)
public class TrackMenuTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playFromHereGoToFolderThenEditAndDeletePlaying() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(new File(music, "Rock"), "Alpha", "Ann", "First Album", 40);
        Host.addSong(new File(music, "Rock"), "Bravo", "Ann", "First Album", 30);
        Host.addSong(new File(music, "Jazz"), "Charlie", "Bob", "Second Album", 50);
        ServiceMusic service = Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        View tracks = activity.findViewById(R.id.rv_tracks);
        Host.click(activity, activity.getString(R.string.tab_playlists));
        Host.click(activity, activity.getString(R.string.playlist_all_songs));

        Host.longClick(tracks, "Alpha");
        Host.click(Host.dialog(), activity.getString(R.string._song_more_share));
        Host.click(tracks, "Alpha");
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        Host.longClick(tracks, "Bravo");
        Host.click(Host.dialog(), activity.getString(R.string._play));
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        // Track.album holds the title, so this checks that Bravo is now playing; the key's three
        // tracks show that the whole all-songs list was queued, not Bravo alone.
        assertEquals("Bravo", ServiceMusic.getCurrentTrack().album);
        assertEquals(3, service.getCurrentKey().tracks.size());

        Host.longClick(tracks, "Charlie");
        Host.click(Host.dialog(), activity.getString(R.string.m_go_to_folder));
        // Go to folder replaces the activity's open list with Charlie's folder, which holds only
        // that one song.
        assertEquals(1, activity.currentKey.tracks.size());
        assertEquals("Charlie", activity.currentKey.tracks.get(0).album);

        // The now-playing bar shows the title and artist joined by an en dash; the frames call
        // gives the panel time to open before the long-press.
        Host.click(activity, "Bravo \u2013 Ann");
        Host.frames(activity, 1000);
        activity.findViewById(R.id.np_title).performLongClick();
        Host.click(Host.dialog(), activity.getString(R.string.m_open_current));
        Host.frames(activity, 1000);
        assertEquals(PanelState.COLLAPSED, activity.controlsPanel.getPanelState());

        File bravo = new File(music, "Rock/Bravo.wav");
        activity.findViewById(R.id.np_title).performLongClick();
        Host.click(Host.dialog(), activity.getString(R.string.te_title));
        View editor = Host.dialog();
        // Waiting until the file's path appears ensures the editor has loaded Bravo's tags before
        // the title is replaced.
        assertTrue(Host.waitFor(() -> Host.find(editor, bravo.getPath()) != null));
        ((EditText) editor.findViewById(R.id.tag_title)).setText("Omega");
        Host.click(editor, activity.getString(R.string.dlg_write));
        assertTrue(Host.waitFor(() -> "Omega".contentEquals(((TextView) activity.findViewById(R.id.np_title)).getText())));
        activity.findViewById(R.id.iv_cover).performLongClick();
        // The first Delete is the menu entry; the second confirms it in the dialog that follows.
        Host.click(Host.dialog(), activity.getString(R.string.m_delete));
        Host.click(Host.dialog(), activity.getString(R.string.m_delete));
        assertFalse(bravo.exists());
    }
}
