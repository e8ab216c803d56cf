/*
 * Long-clicks First Album, picks play in the menu dialog and checks that the whole album plays.
 * The current key must be the album with both of its tracks, and playback must start at the
 * album's first track.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An album's menu plays the whole album from its first track. */
@RunWith(RobolectricTestRunner.class)
public class PlayListTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void itemMenuPlaysTheList() throws Exception {
        ActivityMain activity = Host.launchWithSongs(folder.newFolder("Music"));
        // Kept so the test can read the current key once playback starts.
        ServiceMusic service = ServiceMusic.getInstance();
        Host.longClick(activity, "First Album");
        Host.click(Host.dialog(), activity.getString(R.string._play));
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        assertEquals("First Album", service.getCurrentKey().getDisplayName());
        assertEquals(2, service.getCurrentKey().tracks.size());
        // The current track must be the key's first track, not the one tapped last or a random
        // one.
        assertEquals(service.getCurrentKey().tracks.get(0), ServiceMusic.getCurrentTrack());
    }
}
