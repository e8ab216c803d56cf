package mr.dzianis.music_player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The service, paused with no screen of the app shown, stops itself after ten minutes, also when
 * paused close to the end of a track.
 */
@RunWith(RobolectricTestRunner.class)
public class IdleStopTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void pausedServiceStopsWhenIdle() throws Exception {
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 40);
        ServiceMusic service = Host.service();
        assertTrue(Host.waitFor(() -> service.getDuration() == 40000));
        // Paused within the last seconds of the track, e.g. from the lock screen.
        Host.session(service).onSeekTo("com.android.systemui", 1, 1000, 35000);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
