/*
 * Checks that a fresh ServiceMusic restores what the destroyed one left: the list, the track and
 * the paused position. Alpha is started from the album page, seeked to 12 s and paused before
 * onDestroy, and the second service from Host.service is polled until its duration matches. A
 * third service starts after the saved file is deleted and the media player shadow is set to fail
 * on it, which exercises the move to the next track.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;

/** A new service picks up the last session: its list, its track and where it was paused. */
@RunWith(RobolectricTestRunner.class)
public class ResumeSessionTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void newServiceRestoresTheSession() throws Exception {
        ActivityMain activity = Host.launchWithSongs(folder.newFolder("Music"));
        ServiceMusic service = ServiceMusic.getInstance();
        Host.click(activity, "First Album");
        Host.click(activity, "Alpha");
        // Waiting for a 40000 ms duration confirms the 40 s Alpha is loaded, not merely that
        // something plays.
        assertTrue(Host.waitFor(() -> ServiceMusic.isPlaying() && service.getDuration() == 40000));
        service.seekTo(12000);
        activity.findViewById(R.id.b_play).performClick();
        // Destroying the service ends the session that the next instance reads back.
        service.onDestroy();

        ServiceMusic next = Host.service();
        assertTrue(Host.waitFor(() -> next.getDuration() == 40000));
        assertEquals("Alpha", ServiceMusic.getCurrentTrack().album);
        assertEquals(12000, next.getPosition(), 20); // the pause comes a moment after the seek
        assertEquals("First Album", next.getCurrentKey().getDisplayName());
        // Both tracks of the album, Alpha and Bravo, are in the restored list.
        assertEquals(2, next.getCurrentKey().tracks.size());
        assertFalse(ServiceMusic.isPlaying());

        // The saved track's file is gone: the next track starts from its own beginning.
        File gone = new File(ServiceMusic.getCurrentTrack().getPath());
        next.onDestroy();
        gone.delete();
        // Makes the shadow media player throw FileNotFoundException for the deleted path, as a
        // player would on a missing file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone.getPath()), new FileNotFoundException());
        ServiceMusic third = Host.service();
        assertTrue(Host.waitFor(() -> third.getDuration() == 30000));
        assertEquals("Bravo", ServiceMusic.getCurrentTrack().album);
        // Bravo starts at 0 rather than at the saved 12000.
        assertEquals(0, third.getPosition());
    }
}
