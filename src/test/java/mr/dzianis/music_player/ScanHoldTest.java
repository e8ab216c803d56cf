/*
 * Simulates press-and-hold on the transport buttons by sending raw touch events around a
 * controlled advance of the main looper's clock, so the app's delayed hold callbacks fire as they
 * would in real time. The test plays Alpha, holds next to step forward, lets the seek overlay time
 * out, holds previous to step back, and finally taps next to confirm a short press still changes
 * track.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/** Holding next or previous scans 5 s steps through the track instead of skipping it; a tap still skips. */
@RunWith(RobolectricTestRunner.class)
public class ScanHoldTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Both events share one downTime, so the view treats them as one gesture; the UP time is read
     * after idleFor, so it falls ms later than the DOWN. The closing idle runs whatever the
     * release posted.
     */
    private static void hold(View button, long ms) {
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void holdScansWithoutSkipping() throws Exception {
        Host.device();
        File music = folder.newFolder("Music");
        Host.addSong(music, "Bravo", "Ann", "First Album", 30);
        Host.addSong(music, "Alpha", "Ann", "First Album", 40);
        ServiceMusic service = Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, "First Album");
        Host.click(activity, "Alpha");
        assertTrue(Host.waitFor(() -> ServiceMusic.isPlaying() && service.getDuration() == 40000));

        // A short press is still a click: hold only after 777 ms.
        hold(activity.findViewById(R.id.b_next), 1000);
        assertEquals("Alpha", ServiceMusic.getCurrentTrack().album);
        // One 5 s step forward from near the start leaves the position between 5000 and 6000 ms
        // after the one-second hold.
        assertTrue(service.getPosition() >= 5000 && service.getPosition() < 6000);
        View overlay = activity.findViewById(R.id.seek_overlay);
        assertTrue(overlay.isShown());
        // Two more seconds without input hide the overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, overlay.getVisibility());

        hold(activity.findViewById(R.id.b_prev), 2000);
        assertEquals("Alpha", ServiceMusic.getCurrentTrack().album);
        // Holding previous for 2 s from about 5 s brings the position below 1 s while staying on
        // Alpha.
        assertTrue(service.getPosition() < 1000);

        // After a hold, a short tap skips again.
        hold(activity.findViewById(R.id.b_next), 100);
        // In this album Bravo is the track after Alpha.
        assertEquals("Bravo", ServiceMusic.getCurrentTrack().album);
    }
}
