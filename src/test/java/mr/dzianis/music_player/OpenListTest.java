/*
 * Opens an album from a main screen prepared by launchWithSongs, waits until its tracks are
 * listed, then taps a track and expects the service to play it.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Opening a list's tracks and playing one by a tap. */
@RunWith(RobolectricTestRunner.class)
public class OpenListTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ActivityMain activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        // Each test starts with a fresh activity whose songs sit in a new temporary Music folder.
        activity = Host.launchWithSongs(folder.newFolder("Music"));
        root = activity.getWindow().getDecorView();
    }

    @Test
    public void albumOpensItsTracksAndATapPlays() throws Exception {
        Host.click(activity, "First Album");
        // The album's tracks load after the tap, so the test waits for Alpha's text before
        // counting them.
        assertTrue(Host.waitFor(() -> Host.texts(root).contains("Alpha")));
        assertEquals(2, activity.currentKey.tracks.size());
        Host.click(activity, "Bravo");
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        // The track's album field holds the name the test tapped, which confirms that the tapped
        // row is the one that plays.
        assertEquals("Bravo", ServiceMusic.getCurrentTrack().album);
    }
}
