/*
 * Plays a two-song album and presses the player's next, previous, shuffle and repeat buttons,
 * checking the current track and position after each. Bravo lasts 30 s and Alpha 40 s, so a wait
 * can tell the songs apart by duration as well as by name. Halfway through, the playing time after
 * which previous restarts the track is lowered in the settings from 10 to 3 seconds.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import mr.dzianis.music_player.util.AppPrefs;

/**
 * Next and previous step through the list; previous restarts a track that has played longer than
 * the seconds set in the settings; shuffle and repeat are set from the player.
 */
@RunWith(RobolectricTestRunner.class)
public class NextPreviousTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void nextAndPreviousStepOrRestart() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(music, "Bravo", "Ann", "First Album", 30);
        Host.addSong(music, "Alpha", "Ann", "First Album", 40);
        ServiceMusic service = Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, "First Album");
        Host.click(activity, "Bravo");
        assertTrue(Host.waitFor(ServiceMusic::isPlaying));
        View next = activity.findViewById(R.id.b_next), prev = activity.findViewById(R.id.b_prev);

        next.performClick();
        // Checking the duration as well as the name makes the wait hold until the new song is
        // loaded and not just chosen.
        assertTrue(Host.waitFor(() -> "Alpha".equals(ServiceMusic.getCurrentTrack().album) && service.getDuration() == 40000));
        prev.performClick();
        assertTrue(Host.waitFor(() -> "Bravo".equals(ServiceMusic.getCurrentTrack().album) && service.getDuration() == 30000));

        // Settings: previous restarts the track after 3 seconds instead of 10.
        Host.openSettings(activity);
        // The 10 s summary is not on screen when the settings open, so the list is scrolled 100 px
        // at a time until that text can be found.
        ListView list = activity.findViewById(android.R.id.list);
        while (Host.find(list, activity.getString(R.string.x_sec, 10)) == null) list.scrollListBy(100);
        Host.click(activity, activity.getString(R.string.x_sec, 10));
        Host.type("3");
        Host.click(Host.dialog(), activity.getString(R.string.dlg_apply));
        activity.onBackPressed();

        // At 5 s the track has played past the new 3 s limit but not past the old 10 s one, so
        // previous must restart Bravo from the start and not step back.
        service.seekTo(5000);
        prev.performClick();
        Host.idle();
        assertEquals("Bravo", ServiceMusic.getCurrentTrack().album);
        assertTrue(service.getPosition() < 1000);

        // The player's shuffle button turns shuffle off; its repeat button, tapped once from the list, repeats the track.
        ImageButton shuffle = activity.findViewById(R.id.b_shuffle);
        shuffle.performClick();
        assertFalse(AppPrefs.isShuffleMode());
        assertEquals(0, shuffle.getDrawable().getLevel());
        activity.findViewById(R.id.b_repeat).performClick();
        // The main looper is moved on 31 s, more than Bravo's 30 s, so the check below sees Bravo
        // played again from the start instead of the next song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(Host.waitFor(() -> ServiceMusic.isPlaying() && service.getPosition() < 5000));
        assertEquals("Bravo", ServiceMusic.getCurrentTrack().album);
    }
}
