/*
 * Plays Bravo and uses the two play buttons to pause and resume it. b_play first shows the pause
 * icon. A click stops playback, switches the icon to play and freezes the position. The collapsed
 * bar's play button then resumes playback, so both buttons control the same service.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The panel's play buttons pause and resume the playing track. */
@RunWith(RobolectricTestRunner.class)
public class PlayPauseTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playButtonPausesAndResumes() throws Exception {
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Bravo", "Ann", "First Album", 30);
        ServiceMusic service = Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, "First Album");
        Host.click(activity, "Bravo");
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        ImageButton play = activity.findViewById(R.id.b_play);
        // getCreatedFromResId tells which drawable resource the button shows.
        assertEquals(R.drawable.g_pause_42, shadowOf(play.getDrawable()).getCreatedFromResId());

        play.performClick();
        Host.idle();
        assertFalse(ServiceMusic.isPlaying());
        assertEquals(R.drawable.g_play_42, shadowOf(play.getDrawable()).getCreatedFromResId());
        // The position at the moment of pausing, compared later twice.
        int at = service.getPosition();
        // A real 50 ms wait: if playback had kept running, the position would have moved.
        Thread.sleep(50);
        assertEquals(at, service.getPosition());

        activity.findViewById(R.id.b_play_collapsed).performClick();
        Host.idle();
        assertTrue(ServiceMusic.isPlaying());
        // Resuming must move the position past the paused value, not only set the playing flag.
        assertTrue(Host.waitFor(() -> service.getPosition() > at));
    }
}
