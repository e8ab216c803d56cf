/*
 * Exercises selection on the album page's track list with the action button, reading the adapter's
 * selected count. Select in the long-press menu starts a selection with one track, and the action
 * button then selects every track. Further presses open the selection's action menu: once to check
 * that Add to playlist offers a new playlist, and once to play. Playing the selection leaves both
 * tracks in the service's current list.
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

/** A track menu's Select keeps the long-pressed track alone; the action button selects all tracks; then it offers the selection's actions: play, add to a playlist. */
@RunWith(RobolectricTestRunner.class)
public class SelectAllTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void selectAllThenPlayOrAddTheSelection() throws Exception {
        ActivityMain activity = Host.launchWithSongs(folder.newFolder("Music"));
        ServiceMusic service = ServiceMusic.getInstance();
        View root = activity.getWindow().getDecorView();
        Host.click(activity, "First Album");
        // Waits until the tracks are shown, so the long press can find Alpha.
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Alpha")));

        View tracks = activity.findViewById(R.id.rv_tracks);
        Host.longClick(tracks, "Alpha");
        Host.click(Host.dialog(), activity.getString(R.string.m_select));
        assertEquals(1, activity.tracksAdapter.getSelectedCount());
        Host.click(tracks, "Alpha");

        View action = activity.findViewById(R.id.b_action);
        action.performClick();
        // Both tracks of the album are now selected.
        assertEquals(2, activity.tracksAdapter.getSelectedCount());

        action.performClick();
        Host.click(Host.dialog(), activity.getString(R.string.m_add_to_playlist));
        // The playlist picker offers to make a new playlist.
        assertTrue(Host.texts(Host.dialog()).contains(activity.getString(R.string.m_new_playlist)));

        action.performClick();
        Host.click(Host.dialog(), activity.getString(R.string._play));
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        // The queue holds exactly the 2 selected tracks.
        assertEquals(2, service.getCurrentKey().tracks.size());
    }
}
