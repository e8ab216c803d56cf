/*
 * Drags the seek bar with raw touch events and checks the preview texts against the player's
 * position. During the move the overlay and the now-playing time show the target while the service
 * position stays near the start, and only the UP event moves the player.
 */
package mr.dzianis.music_player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dragging the progress bar shows the time it points at and seeks there on release. */
@RunWith(RobolectricTestRunner.class)
public class SeekDragTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void dragSeeksOnRelease() throws Exception {
        Host.device();
        Host.addSong(folder.newFolder("Music"), "Alpha", "Ann", "First Album", 40);
        ServiceMusic service = Host.service();
        ActivityMain activity = (ActivityMain) Host.launch();
        Host.click(activity, "First Album");
        Host.click(activity, "Alpha");
        assertTrue(Host.waitFor(() -> ServiceMusic.isPlaying() && service.getDuration() == 40000));

        View bar = activity.findViewById(R.id.seekbar);
        // Half the bar's width maps to 20 s of the 40 s track.
        float x = bar.getWidth() / 2f;
        // DOWN at x=1 begins the drag near the start of the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 1, 0));
        assertEquals("0:20", ((TextView) activity.findViewById(R.id.seek_overlay)).getText().toString());
        assertEquals("0:20 / 0:40", ((TextView) activity.findViewById(R.id.np_time)).getText().toString());
        // The position is still under 5 s, so the move alone has not seeked.
        assertTrue(service.getPosition() < 5000);

        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        int position = service.getPosition();
        // Release seeks to about 20 s; the upper bound leaves a second for playback to run on.
        assertTrue(position >= 20000 && position < 21000);
    }
}
